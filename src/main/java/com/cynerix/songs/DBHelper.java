/*
 * Stores each downloaded song as one row of a single SQLite table and reads the rows back as
 * Anthom objects. insertAnthem writes seven fields column by column. getAnthemsList reads the same
 * columns by position, so the column order in onCreate and the indexes in the reader must stay in
 * step.
 */
package com.cynerix.songs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynerix.songs.models.Anthom;

import java.util.ArrayList;

/**
 * Keeps the downloaded songs, so that the list can be shown offline.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "anthems.db";
    private static final String TABLE_ANTHEMS = "anthems";

    public DBHelper(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops the table and every saved song with
        // it.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique column, so inserting the same song twice stores two rows.
        db.execSQL("CREATE TABLE " + TABLE_ANTHEMS + " (anthom_id INTEGER, anthom_name TEXT, anthom_artist TEXT,"
                + " anthom_size TEXT, anthom_url TEXT, anthom_thumb TEXT, anthom_is_premium INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANTHEMS);
        onCreate(db);
    }

    public void insertAnthem(Anthom anthom) {
        ContentValues values = new ContentValues();
        values.put("anthom_id", anthom.getAnthomId());
        values.put("anthom_name", anthom.getAnthomName());
        values.put("anthom_artist", anthom.getAnthomArtist());
        values.put("anthom_size", anthom.getAnthomSize());
        values.put("anthom_url", anthom.getAnthomUrl());
        values.put("anthom_thumb", anthom.getAnthomThumb());
        // A null premium flag is stored as false. The boolean reaches SQLite as 1 or 0, which the
        // reader compares with 1.
        values.put("anthom_is_premium", Boolean.TRUE.equals(anthom.isPremium()));
        getWritableDatabase().insert(TABLE_ANTHEMS, null, values);
    }

    /**
     * The saved songs in the order they were downloaded, or null when none is saved.
     */
    public ArrayList<Object> getAnthemsList() {
        ArrayList<Object> list = new ArrayList<>();
        // Asking for all columns returns them in table order, which indexes 0 to 6 below rely on.
        // The cursor is closed when the block ends, even on an exception.
        try (Cursor cursor = getReadableDatabase().query(TABLE_ANTHEMS, null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                Anthom anthom = new Anthom();
                // getInt would turn a NULL id into 0, so NULL is checked first and kept as null.
                anthom.setAnthomId(cursor.isNull(0) ? null : cursor.getInt(0));
                anthom.setAnthomName(cursor.getString(1));
                anthom.setAnthomArtist(cursor.getString(2));
                anthom.setAnthomSize(cursor.getString(3));
                anthom.setAnthomUrl(cursor.getString(4));
                anthom.setAnthomThumb(cursor.getString(5));
                anthom.setPremium(cursor.getInt(6) == 1);
                list.add(anthom);
            }
        }
        return list.isEmpty() ? null : list;
    }
}
