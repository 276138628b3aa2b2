/*
 * Shows a mixed list of anthems and Facebook native ads in a RecyclerView, and downloads an
 * anthem's mp3 into app-private storage on request. getItemViewType picks a view type from each
 * item's class, onCreateViewHolder builds the matching holder, and onBindViewHolder either binds
 * an Anthom row or hands a NativeAd to AdsHandling. A row's download button, or the premium
 * dialog's positive button, stores the anthem in anthomToDownload and runs a DownloadFile task.
 * That task shows a progress dialog and copies the stream into filesDir/naghmay. On success it
 * records the anthem in DBHelper and redraws the list, so the row switches to local play.
 */
package com.cynerix.songs.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.cynerix.songs.AdsHandling
import com.cynerix.songs.DBHelper
import com.cynerix.songs.Playing_Activity
import com.cynerix.songs.R
import com.cynerix.songs.StreamActivity
import com.cynerix.songs.models.Anthom

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * mRecyclerViewItems must hold only Anthom and NativeAd objects, since binding casts every item
 * that is not a NativeAd to Anthom, and it must be non-null whenever the RecyclerView asks for its
 * count.
 */
class AnthemAdapterWithFBAds(private val mContext: Context, private var mRecyclerViewItems: ArrayList<Any>?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set just before each download starts, and read again in onPostExecute to choose the anthem
     * saved to the database.
     */
    var anthomToDownload: Anthom? = null
    /**
     * Progress dialog of the running download; it is created in onPreExecute and dismissed either
     * by its cancel button or in onPostExecute.
     */
    private var dialog: AlertDialog? = null
    /**
     * Percentage label inside that dialog, written by onProgressUpdate.
     */
    var progNum: TextView? = null

    var dbHelper: DBHelper = DBHelper(mContext)

    /**
     * Swaps in a new list and redraws every row; passing null makes the next getItemCount call
     * throw.
     */
    fun setData(list: ArrayList<Any>?) {
        mRecyclerViewItems = list
        notifyDataSetChanged()
    }

    companion object {
        private const val MENU_ITEM_VIEW_TYPE = 0
        private const val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    }

    inner class MenuItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val anthomIcon: ImageView = view.findViewById(R.id.anthom_icon)
        private val anthomName: TextView = view.findViewById(R.id.anthom_name)
        private val anthomArtist: TextView = view.findViewById(R.id.anthom_artist)
        private val anthomSize: TextView = view.findViewById(R.id.anthom_size)
        private val download: TextView = view.findViewById(R.id.btn_download)
        private val onlinePlay: TextView = view.findViewById(R.id.btn_play_online)

        fun bind(anthom: Anthom) {
            anthomName.text = anthom.anthomName
            anthomArtist.text = anthom.anthomArtist
            anthomSize.text = anthom.anthomSize

            // This path must match the one DownloadFile writes in doInBackground, since the file's
            // presence alone decides whether the row plays locally or streams.
            val file = File(mContext.filesDir.absolutePath + "/naghmay/" + anthom.anthomName + ".mp3")

            Glide
                .with(mContext)
                .load(anthom.anthomThumb)
                .placeholder(R.drawable.icon)
                .into(anthomIcon)

            // Listeners and visibility are set in both branches because a recycled holder keeps
            // the state of the anthem it showed before.
            if (file.exists()) {
                onlinePlay.text = "Play"
                download.visibility = View.GONE

                onlinePlay.setOnClickListener {
                    val i = Intent(mContext, Playing_Activity::class.java)
                    i.putExtra("uri", file.absolutePath)
                    mContext.startActivity(i)
                }
            } else {
                onlinePlay.text = "Play Online"
                download.visibility = View.VISIBLE

                onlinePlay.setOnClickListener {
                    val i = Intent(mContext, StreamActivity::class.java)
                    i.putExtra("anthem_name", anthom.anthomName)
                    i.putExtra("anthem_url", anthom.anthomUrl)
                    mContext.startActivity(i)
                }
            }

            // Premium anthems go through the dialog first; the others start downloading at once,
            // with the anthem name used as the file name.
            download.setOnClickListener {
                if (anthom.isPremium == true) return@setOnClickListener showPremiumDialog(anthom)
                anthomToDownload = anthom
                DownloadFile()
                    .execute(anthom.anthomUrl, anthomToDownload!!.anthomName)
            }
        }
    }

    /**
     * After closing the dialog, the positive button starts the same download as a free anthem.
     */
    private fun showPremiumDialog(anthom: Anthom) {
        val alertPremium = AlertDialog.Builder(mContext)
        alertPremium.setTitle("Premium Anthem")
        alertPremium.setMessage("Watch Video ad before downloading premium anthem!!!")
        alertPremium.setNegativeButton("No") { dialogInterface, i -> dialogInterface.dismiss() }
        alertPremium.setPositiveButton("Watch Video") { dialogInterface, id ->
            dialogInterface.dismiss()

            anthomToDownload = anthom

            DownloadFile()
                .execute(anthom.anthomUrl, anthomToDownload!!.anthomName)
        }
            .create()
        alertPremium.show()
    }

    /**
     * Runs one download. onPreExecute builds the dialog on the main thread, doInBackground copies
     * bytes on a worker thread, and onProgressUpdate and then onPostExecute or onCancelled report
     * back on the main thread. params[0] is the URL and params[1] the file name without its
     * extension.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DownloadFile : AsyncTask<String, String, String>() {
        // Each download's own file, so no task touches another's.
        private var localFile: File? = null

        override fun onPreExecute() {
            super.onPreExecute()

            Log.d("TAGG_DOWNLOAD", "Downloading start")

            val alertDialog = AlertDialog.Builder(mContext)
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mView = inflater.inflate(R.layout.loading_layout, null)

            val loadingView = mView.findViewById<LinearLayout>(R.id.loading_view)
            val cancel = mView.findViewById<TextView>(R.id.cancel_btn)

            cancel.setOnClickListener {
                // Cancelling stops the copy and onPostExecute from running, so a cancelled
                // download is never added to the database and never triggers the interstitial.
                cancel(true)
                dialog!!.dismiss()
                Toast.makeText(mContext, "Download Canceled", Toast.LENGTH_SHORT).show()
            }

            progNum = mView.findViewById(R.id.progTV)

            val nativeAdDownload = mView.findViewById<NativeAdLayout>(R.id.native_fb_download)
            // Fills the dialog's ad slot through AdsHandling, passing loadingView alongside it.
            AdsHandling.getInstance().loadNativeAdDownload(mContext, nativeAdDownload, loadingView)

            alertDialog.setView(mView)
            dialog = alertDialog.create()
            // Back presses and outside touches can't close the dialog, so cancel_btn is the only
            // way to stop a download early.
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.show()
        }

        override fun doInBackground(vararg params: String): String? {
            var input: BufferedInputStream? = null
            var output: FileOutputStream? = null
            try {
                // The first connection is opened only to read contentLength; the bytes come from a
                // second stream opened by url.openStream.
                val url = URL(params[0])
                val urlConnection = url.openConnection()
                urlConnection.connect()

                // This is -1 when the server sends no length.
                val fileLength = urlConnection.contentLength
                val inputStream = url.openStream()
                input = BufferedInputStream(inputStream, 8192)

                val directory = File(mContext.filesDir.absolutePath + "/naghmay/")
                if (!directory.exists()) {
                    directory.mkdirs()
                }

                localFile = File(directory.absolutePath + "/" + params[1] + ".mp3")

                // Rejects names that resolve outside the directory, such as ones containing "../".
                // The separator suffix also stops a sibling folder whose name starts with the same
                // text from passing.
                if (!localFile!!.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
                    input.close()
                    throw java.io.IOException("Invalid file name: " + params[1])
                }

                if (!localFile!!.exists()) {
                    localFile!!.createNewFile()
                }

                output = FileOutputStream(localFile!!.absolutePath)

                // Copies 1 KB at a time; checking isCancelled between chunks lets cancel(true) end
                // the loop even when a read is not interrupted.
                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int
                count = input.read(data)
                while (count != -1 && !isCancelled) {
                    total += count.toLong()
                    // The percentage is computed as a Long before dividing, so large byte counts
                    // cannot overflow an Int. For example, 5,000 bytes read of 20,000 gives 25.
                    // When the server reports no length (-1 or 0), no percentage is shown.
                    if (fileLength > 0) publishProgress(((total * 100) / fileLength).toInt().toString())
                    output.write(data, 0, count)
                    count = input.read(data)
                }
                output.flush()
                output.close()
                input.close()
                // onPostExecute detects success by this prefix, so this string and that check must
                // stay in step.
                return "Downloaded at: $localFile"
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // A failed copy closes its streams and removes its file, whole or in part.
                runCatching { input?.close() }
                runCatching { output?.close() }
                // output is non-null only once the file was opened for writing, so a failure
                // before that point deletes nothing.
                if (output != null) localFile!!.delete()
            }
            // Any failure ends here, and onPostExecute shows this message instead of success.
            return "Something went wrong"
        }

        // A cancelled download's file, whole or in part, is removed, or its row would turn to Play.
        override fun onCancelled() {
            localFile?.delete()
        }

        override fun onProgressUpdate(vararg values: String?) {
            Log.d("TAGG_DOWNLOAD", values[0]!!)
            // Shows, for example, "25 %".
            progNum!!.text = values[0] + " %"
        }

        override fun onPostExecute(message: String) {
            val downloaded = message.startsWith("Downloaded at")
            Toast.makeText(mContext, if (downloaded) "Downloaded Successfully" else message,
                Toast.LENGTH_SHORT).show()
            if (dialog!!.isShowing)
                dialog!!.dismiss()
            // Failures stop here, so only completed downloads reach the database, the list refresh
            // and the interstitial.
            if (!downloaded) return

            dbHelper.insertAnthem(anthomToDownload!!)

            // Rebinding lets bind find the new file and switch the row to Play.
            notifyDataSetChanged()

            // Passes the context to AdsHandling's interstitial call after each successful
            // download.
            AdsHandling.getInstance().isShownInterstitial(mContext)
        }
    }

    override fun getItemCount(): Int {
        return mRecyclerViewItems!!.size
    }

    /**
     * Any item that is not a NativeAd is treated as an anthem row.
     */
    override fun getItemViewType(position: Int): Int {
        val recyclerViewItem = mRecyclerViewItems!!.get(position)
        return if (recyclerViewItem is NativeAd) {
            UNIFIED_NATIVE_AD_VIEW_TYPE
        } else MENU_ITEM_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            MENU_ITEM_VIEW_TYPE ->  {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.anthom_item, parent, false)
                viewHolder = MenuItemViewHolder(view)
            }
            UNIFIED_NATIVE_AD_VIEW_TYPE -> {
                val nativeLayoutView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_unified_fb, parent, false)
                viewHolder = NativeAdLayoutViewHolder(nativeLayoutView)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.anthom_item, parent, false)
                viewHolder = MenuItemViewHolder(view)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewType = getItemViewType(position)

        // Bind according to the type of the item at this position.
        when (viewType) {
            MENU_ITEM_VIEW_TYPE -> {
                // Show MenuItem at this position.
                val menuItemViewHolder = holder as MenuItemViewHolder
                // The cast relies on getItemViewType and onCreateViewHolder agreeing, so a
                // MENU_ITEM_VIEW_TYPE position always gets a MenuItemViewHolder.
                menuItemViewHolder.bind(mRecyclerViewItems!![position] as Anthom)
            }
            UNIFIED_NATIVE_AD_VIEW_TYPE -> {
                // Show the native ad at this position.
                val nativeAd = mRecyclerViewItems!![position] as NativeAd
                val adHolder = holder as NativeAdLayoutViewHolder
                // Hands the ad and the holder's nativeAdLayout to AdsHandling, which fills the ad
                // view.
                AdsHandling.getInstance().inflateAd(mContext, nativeAd, adHolder.nativeAdLayout)
            }
        }
    }
}
