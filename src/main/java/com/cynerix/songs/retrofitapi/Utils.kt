package com.cynerix.songs.retrofitapi

import android.content.Context

/**
 * Throws IOException when the asset is missing. The stream is closed either way.
 */
object Utils {
    /** The text of the asset [fileName], read as UTF-8. */
    @JvmStatic
    fun getJsonFromAssets(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
