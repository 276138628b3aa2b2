/*
 * Shows a RecyclerView list that mixes song entries (Anthom) with Facebook NativeAd objects, and
 * picks each row's layout from the item's runtime type. A song row offers Play when a matching mp3
 * is already stored under the app's files directory in "naghmay". Otherwise it offers Download,
 * plus online streaming through StreamActivity. A Download click records the song in
 * anthomToDownload and starts a DownloadFile task. That task shows a cancellable progress dialog,
 * copies the stream to the same path, and on success saves the song through DBHelper and rebinds
 * the list so the row turns to Play.
 */
package com.cynerix.songs.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.cynerix.songs.AdsHandling;
import com.cynerix.songs.DBHelper;
import com.cynerix.songs.Playing_Activity;
import com.cynerix.songs.R;
import com.cynerix.songs.StreamActivity;
import com.cynerix.songs.models.Anthom;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class AnthemAdapterWithFBAds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only NativeAd items get this code; getItemViewType gives every other item
     * MENU_ITEM_VIEW_TYPE.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    /**
     * Elements must be NativeAd or Anthom, because onBindViewHolder casts every non-ad item to
     * Anthom and any other type would throw ClassCastException.
     */
    private final List<Object> mRecyclerViewItems;
    private final Context mContext;
    /**
     * Set by each Download click, so it holds the most recently clicked song; onPostExecute saves
     * whatever it holds when a download finishes.
     */
    Anthom anthomToDownload;
    DBHelper dbHelper;
    /**
     * Rebound by each task's onPreExecute to the progress text in its own dialog, then written by
     * onProgressUpdate.
     */
    TextView progNum;

    /**
     * Holds the dialog created by the latest onPreExecute; the cancel button and onPostExecute
     * dismiss it.
     */
    private AlertDialog dialog;


    public AnthemAdapterWithFBAds(Context context, List<Object> recyclerViewItems) {
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
        dbHelper = new DBHelper(context);
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        Object recyclerViewItem = mRecyclerViewItems.get(position);
        if (recyclerViewItem instanceof NativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unknown view type falls through to the song layout.
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.ad_unified_fb,
                        parent, false);
                return new NativeAdLayoutViewHolder(nativeLayoutView);

            case MENU_ITEM_VIEW_TYPE:
                // Fall through.
            default:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View menuItemLayoutView = inflater.inflate(R.layout.anthom_item, parent, false);
                return new MenuItemViewHolder(menuItemLayoutView);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);
        if (viewType != UNIFIED_NATIVE_AD_VIEW_TYPE){
        MenuItemViewHolder mHolder = (MenuItemViewHolder) holder;
        final Anthom anthom = (Anthom) mRecyclerViewItems.get(position);

        mHolder.anthomName.setText(anthom.getAnthomName());
        mHolder.anthomArtist.setText(anthom.getAnthomArtist());
        mHolder.anthomSize.setText(anthom.getAnthomSize());

        // Must match the path doInBackground writes, for example a song named "A" maps to
        // files/naghmay/A.mp3; the presence of this file alone decides Play or Download.
        final File anthemFile = new File(mContext.getFilesDir().getAbsolutePath() + "/naghmay/" + anthom.getAnthomName() + ".mp3");
        Glide.with(mContext).load(anthom.getAnthomThumb())
                .placeholder(R.drawable.icon)
                .into(mHolder.anthomIcon);
        if (anthemFile.exists()) {
            mHolder.download.setText("Play");
            // Streaming is hidden once a local copy exists.
            mHolder.onlinePlay.setVisibility(View.GONE);
            mHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, Playing_Activity.class);
                    intent.putExtra("uri", anthemFile.getAbsolutePath());
                    mContext.startActivity(intent);

                }
            });
        } else {
            mHolder.download.setText("Download");
            // Visibility is reset here because a recycled holder may still have GONE from a row
            // that was downloaded.
            mHolder.onlinePlay.setVisibility(View.VISIBLE);
            mHolder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL comes from the song captured at bind time, but the file name comes
                    // from the item re-read at the captured position.
                    anthomToDownload = (Anthom) mRecyclerViewItems.get(position);
                    // Parameters are ordered as doInBackground reads them: URL first, file name
                    // second.
                    new DownloadFile().execute(anthom.getAnthomUrl(), anthomToDownload.getAnthomName());
                }
            });

        }
        // Set in both branches, so the streaming button always targets the currently bound song
        // even when it is hidden.
        mHolder.onlinePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StreamActivity.class);
                intent.putExtra("anthem_name", anthom.getAnthomName());
                intent.putExtra("anthem_url", anthom.getAnthomUrl());
                mContext.startActivity(intent);
            }
        });
        }else {

            NativeAd nativeAd = (NativeAd) mRecyclerViewItems.get(position);
            NativeAdLayoutViewHolder adHolder = (NativeAdLayoutViewHolder) holder;
            // AdsHandling fills the holder's NativeAdLayout with this ad's content.
            AdsHandling.getInstance().inflateAd(mContext, nativeAd, adHolder.nativeAdLayout);
        }

    }



    /**
     * Looks up the row's child views once, when the holder is created, so binding only sets their
     * content.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder{

        private ImageView anthomIcon;
        private TextView anthomName;
        private TextView anthomArtist;
        private TextView anthomSize;
        private Button download;
        private Button onlinePlay;

         MenuItemViewHolder(View itemView) {
            super(itemView);

            anthomIcon = itemView.findViewById(R.id.anthom_icon);
            anthomName = itemView.findViewById(R.id.anthom_name);
            anthomArtist = itemView.findViewById(R.id.anthom_artist);
            anthomSize = itemView.findViewById(R.id.anthom_size);
            download = itemView.findViewById(R.id.btn_download);
            onlinePlay = itemView.findViewById(R.id.btn_play_online);


        }
    }

    /**
     * Downloads one song: onPreExecute shows the dialog, doInBackground copies the bytes, and
     * onPostExecute checks the result string's prefix to tell success from failure.
     */
    class DownloadFile extends AsyncTask<String, String, String> {
        // Each download's own file, so no task touches another's.
        private File localFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAGG_DOWNLOAD", "Downloading start");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the dialog, not a list, hosts the view.
            View dialogView = inflater.inflate(R.layout.loading_layout, null);
            LinearLayout loadingView = dialogView.findViewById(R.id.loading_view);
            Button btn_cancel = dialogView.findViewById(R.id.cancel_btn);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel(true) interrupts the worker and stops the copy; afterwards onPostExecute
                    // does not run, so no database insert and no interstitial follow.
                    cancel(true);
                    dialog.dismiss();
                    Toast.makeText(mContext, "Download Canceled", Toast.LENGTH_SHORT).show();
                }
            });
            progNum = dialogView.findViewById(R.id.progTV);
            // The loading view and an ad slot are passed together to AdsHandling to fill the
            // dialog.
            AdsHandling.getInstance().loadNativeAdDownload(mContext, dialogView.findViewById(R.id.native_fb_download), loadingView);

            dialogBuilder.setView(dialogView);
            dialog = dialogBuilder.create();
            // With both cancel routes disabled, the dialog closes only through the cancel button
            // or at the end of the download.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {

                URL url = new URL(aurl[0]);
                // This connection is used only to read the content length, which is -1 when the
                // server reports none; the data itself comes from a second request through
                // url.openStream.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();


                input = new BufferedInputStream(url.openStream(), 8192);


                File rootDirectory = new File(mContext.getFilesDir().getAbsolutePath() + "/naghmay/");
                if (!rootDirectory.exists()) {
                    // Creates the folder on first use, since FileOutputStream cannot create
                    // missing directories.
                    rootDirectory.mkdirs();
                }

                // The song name is used as given in the file name, giving the same path that
                // onBindViewHolder checks.
                localFile = new File(rootDirectory.getAbsolutePath() + "/" + aurl[1] + ".mp3");
                if (!localFile.exists()) {
                    localFile.createNewFile();
                }
                // Opening the stream truncates any existing content, so a rerun starts the file
                // over.
                output = new FileOutputStream(localFile.getAbsolutePath());

                byte data[] = new byte[1024];

                long total = 0;

                // Cancellation is checked before each read of up to 1024 bytes, so the copy stops
                // within one chunk after cancel.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;

                    // Percent of the reported length, e.g. 512000 of 2048000 bytes gives 25; with
                    // no length (-1 or 0) no percentage is shown.
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();

                // onPostExecute looks for the "Downloaded at" prefix to detect success.
                return "Downloaded at: " + localFile;

            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the streams are closed and the file, whole or in part, is
                // removed, or later binds would treat it as downloaded.
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
                // A non-null output means the file was opened; if the failure came earlier, there
                // may be no file to remove.
                if (output != null) localFile.delete();
            }
            // Returned on any failure; onPostExecute then shows it instead of success.
            return "Something went wrong";
        }

        // A cancelled download's file, whole or in part, is removed, or its row would show Play.
        @Override
        protected void onCancelled() {
            if (localFile != null) localFile.delete();
        }

        /**
         * Runs on the UI thread, so the progress text can be set directly.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("TAGG_DOWNLOAD", progress[0]);
            progNum.setText(progress[0] + " %");
        }

        @Override
        protected void onPostExecute(String message) {
            // Runs for both success and failure; only a success is told as such and saved.
            boolean downloaded = message.startsWith("Downloaded at");
            Toast.makeText(mContext, downloaded ? "Downloaded Successfully" : message, Toast.LENGTH_SHORT).show();
            if (dialog.isShowing())
                dialog.dismiss();
            if (!downloaded) return;
            // Saves the song last clicked for download, then rebinds every row so this one sees
            // its file and shows Play.
            dbHelper.insertAnthem(anthomToDownload);
            notifyDataSetChanged();

            AdsHandling.getInstance().showFacebookInterstitial();
        }
    }
    }
