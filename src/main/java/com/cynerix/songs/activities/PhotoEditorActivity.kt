/*
 * Lets the user place a photo behind a chosen frame overlay, move it by touch, and save the
 * combined view as a PNG. On create it shows the image from the launch intent, then loads the
 * frame list from a Retrofit call when a network is active, or from a bundled JSON asset when it
 * is not. Each loader attaches a click listener that turns the picked frame into a bitmap. Remote
 * frames come from a cached file under the app's files directory or from a DownloadFile task, and
 * the others decode from assets; every route ends in the same sizing of frontImage and
 * frameMainLayout. Saving needs frontBitmapSelected, which each frame pick sets, and hands the
 * written file's path to PhotoViewerActivity.
 */
package com.cynerix.songs.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.NativeAdLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cynerix.songs.AdsHandling
import com.cynerix.songs.R
import com.cynerix.songs.adapter.FramesAdapter
import com.cynerix.songs.collageview.MultiTouchListener
import com.cynerix.songs.databinding.ActivityPhotoEditorBinding
import com.cynerix.songs.interfaces.FramesApi
import com.cynerix.songs.interfaces.OnFrameClickListener
import com.cynerix.songs.models.FrameModel
import com.cynerix.songs.retrofitapi.RetrofitClientInstance
import com.cynerix.songs.retrofitapi.Utils
import com.theartofdev.edmodo.cropper.CropImage

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoEditorActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any other member touches a view.
     */
    lateinit var binding: ActivityPhotoEditorBinding
    var uri: Uri? = null
    lateinit var framesAdapter: FramesAdapter
    /**
     * The frame bitmap applied last; it stays null until a frame is chosen, and OnSave refuses to
     * run while it is null.
     */
    var frontBitmapSelected: Bitmap? = null

    lateinit var framePath: String
    /**
     * Absolute path of the PNG that savebitmap wrote last; OnSave sends it to the viewer, so
     * savebitmap must run before the intent is built.
     */
    var outputFilePath: String? = null

    /**
     * Replaced whole by whichever loader finishes last, and the adapter is rebuilt from it each
     * time.
     */
    private lateinit var framesList: List<FrameModel>

    /**
     * Tells a gallery result apart from the crop result in onActivityResult.
     */
    private val PICK_FROM_GALLERY_REQUEST = 1
    /**
     * Percentage label inside the download dialog; onPreExecute assigns it and onProgressUpdate
     * writes to it.
     */
    var progNum: TextView? = null
    /**
     * Shared by the download task's cancel button and onPostExecute; it holds only the most recent
     * download's dialog.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoEditorBinding.inflate(layoutInflater);
        setContentView(binding.root)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)



        // The launching intent must carry a data URI; the !! throws when it is absent, so the
        // check below never sees null.
        uri = intent.data!!
        if (uri != null) {
            binding.backImage.setImageURI(uri)
        }
        // MultiTouchListener on backImage lets the photo be moved behind the frame overlay.
        binding.backImage.setOnTouchListener(MultiTouchListener())
        // The overlay stays up until a loader finishes, or it turns into the retry prompt on
        // failure.
        binding.loadingLayout.visibility = View.VISIBLE

        if (isConnectedToInternet()) {
            loadServerData()
        } else {
            loadLocalData()
        }

        AdsHandling.getInstance()
            .loadAdaptiveBanner(this@PhotoEditorActivity, binding.adLayout)
        AdsHandling.getInstance().isShownInterstitial(this@PhotoEditorActivity)
    }

    private fun loadServerData() {
        val framesApi = RetrofitClientInstance.getRetrofitInstanceForFrames()!!.create(
            FramesApi::class.java
        )
        val call = framesApi.getData()
        // Retrofit on Android delivers these callbacks on the main thread, so the views are
        // changed directly.
        call.enqueue(object : Callback<List<FrameModel>> {
            override fun onResponse(
                call: Call<List<FrameModel>>, response: Response<List<FrameModel>>
            ) {
                // A null body, such as from an error HTTP status, offers the retry as a failure
                // does.
                if (response.body() != null) {
                    framesList = response.body()!!
                    framesAdapter = FramesAdapter(this@PhotoEditorActivity, framesList)
                    binding.frameRecycler.setAdapter(framesAdapter)
                    framesAdapter.setOnFrameClickListener(object : OnFrameClickListener {
                        override fun onFrameClick(frameModel: FrameModel) {
                            framePath = frameModel.filePath.toString()
                            // A path containing "https" marks a remote frame: a copy already in
                            // filesDir/frames, named after the model's name, is reused; otherwise
                            // it is downloaded.
                            if (frameModel.filePath!!.contains("https")) {
                                val file = File(filesDir.absolutePath + "/frames/" + frameModel.name)
                                // A name that resolves outside frames, such as "../x.png", fails
                                // the folder check and goes to the download, which rejects that
                                // name as well.
                                if (isInsideFolder(File(filesDir.absolutePath + "/frames/"), file) && file.exists()) {
                                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                                    setBitmap(frameModel, bitmap)
                                } else {
                                    DownloadFile(frameModel).execute(
                                        frameModel.filePath,
                                        frameModel.name
                                    )
                                }
                            } else {
                                // A frame that is not remote is opened by its name from the assets
                                // "frames" folder.
                                val bitmap = BitmapFactory.decodeStream(
                                    assets.open(
                                        "frames/" + frameModel.name
                                    )
                                )
                                setBitmap(frameModel, bitmap)
                            }
                        }
                    })
                    // The overlay is hidden only after the adapter and its listener are in place.
                    binding.loadingLayout.visibility = View.GONE
                } else {
                    onFailure(call, IOException("HTTP " + response.code()))
                }
            }

            override fun onFailure(call: Call<List<FrameModel>>, t: Throwable) {
                Toast.makeText(
                    this@PhotoEditorActivity, "No data found", Toast.LENGTH_SHORT
                ).show()
                // The overlay stays visible so the retry text can be seen and tapped.
                binding.loadingLayout.visibility = View.VISIBLE
                binding.txtTryAgain.text = "Tap to Try Again!!!"
                // Each tap checks connectivity again, so a retry can fall back to the bundled
                // list.
                binding.txtTryAgain.setOnClickListener { v ->
                    binding.loadingLayout.visibility = View.VISIBLE
                    binding.txtTryAgain.text = "Loading Frames!!!"
                    if (isConnectedToInternet()) {
                        loadServerData()
                    } else {
                        loadLocalData()
                    }
                }
            }
        })
    }

    /**
     * Stores the bitmap, sizes frontImage and its container, then shows it. A landscape frame
     * halves both sides, so a 1200x800 frame gives a 600x400 container. A null bitmap, as when
     * decoding fails, throws at the !! before anything is shown.
     */
    fun setBitmap(frameModel: FrameModel, bitmap: Bitmap?) {
        frontBitmapSelected = bitmap
        var params: RelativeLayout.LayoutParams?
        if (frameModel.isLandscape == true) {
            binding.frontImage.layoutParams = FrameLayout.LayoutParams(
                bitmap!!.width / 2, bitmap.height / 2
            )
            params = RelativeLayout.LayoutParams(
                bitmap.width / 2, bitmap.height / 2
            )
        } else {
            // Portrait frames keep the bitmap's full pixel size, and frontImage fills the frame.
            binding.frontImage.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            params = RelativeLayout.LayoutParams(bitmap!!.width, bitmap.height)
        }
        // frameMainLayout is what OnSave renders, so this size becomes the saved image's size.
        binding.frameMainLayout.layoutParams = params

        binding.frontImage.setImageBitmap(bitmap)
    }

    /**
     * canonicalPath resolves ".." and links, and the trailing separator stops a sibling such as
     * "frames2" from matching "frames". Example: /files/frames/../a.png becomes /files/a.png,
     * which does not start with "/files/frames/", so the result is false.
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        val base = folder.canonicalPath + File.separator
        return file.canonicalPath.startsWith(base)
    }

    private fun isConnectedToInternet(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Runs on the main thread and offers only the frames bundled in assets.
     */
    private fun loadLocalData() {
        val json = Utils.getJsonFromAssets(applicationContext, "frames.json")
        val gson = Gson()
        // The anonymous TypeToken keeps the generic List<FrameModel> type that Gson needs to build
        // the list.
        val type = object : TypeToken<List<FrameModel>?>() {}.type
        framesList = gson.fromJson(json, type)
        framesAdapter = FramesAdapter(this@PhotoEditorActivity, framesList)
        binding.frameRecycler.setAdapter(framesAdapter)
        framesAdapter.setOnFrameClickListener(object : OnFrameClickListener {
            override fun onFrameClick(frameModel: FrameModel) {
                framePath = frameModel.filePath.toString()
                // Every frame here is decoded from assets whatever its filePath is, then sized the
                // same way setBitmap does it.
                val bitmap = BitmapFactory.decodeStream(assets.open("frames/" + frameModel.name))
                frontBitmapSelected = bitmap
                var params: RelativeLayout.LayoutParams?
                if (frameModel.isLandscape == true) {
                    binding.frontImage.layoutParams = FrameLayout.LayoutParams(
                        bitmap.width / 2, bitmap.height / 2
                    )
                    params = RelativeLayout.LayoutParams(
                        bitmap.width / 2, bitmap.height / 2
                    )
                } else {
                    binding.frontImage.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    params = RelativeLayout.LayoutParams(bitmap.width, bitmap.height)
                }
                binding.frameMainLayout.layoutParams = params
                binding.frontImage.setImageBitmap(bitmap)
            }
        })
        binding.loadingLayout.visibility = View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * ACTION_PICK is replaced by ACTION_GET_CONTENT before launch, so the chooser offers any
     * source of an image type.
     */
    fun OnGalleryClick(view: View) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Choose Image"), PICK_FROM_GALLERY_REQUEST)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked image goes straight into cropping at a 9:16 aspect ratio; only the crop result
        // changes the view.
        if (requestCode == PICK_FROM_GALLERY_REQUEST && resultCode == RESULT_OK) {
            // A result without data throws at the !!.
            uri = data!!.data!!
            CropImage.activity(uri).setAspectRatio(9, 16).start(this)
        }
        // Checked on its own, because the crop result arrives with its own request code after the
        // gallery step.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                // The cropped image replaces backImage, while the uri field keeps the uncropped
                // pick.
                val resultUri: Uri? = result.uri
                binding.backImage.setImageURI(resultUri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Encodes in memory as lossless PNG, then writes the bytes to an app-specific pictures folder.
     * The name counts the folder's entries: with 3 files present it writes independence_day_3.png,
     * and an unreadable listing gives plain independence_day.png.
     */
    @Throws(IOException::class)
    fun savebitmap(bmp: Bitmap) {
        val bytes = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        // getExternalFilesDir returns app-specific storage, which needs no storage permission on
        // current Android.
        val path = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            .absolutePath + File.separator + "happy_independence_day/"
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val imageName =
            if (folder.list() != null) "independence_day_" + folder.list().size else "independence_day_"
        val imagePath = folder.absolutePath + "/" + imageName + ".png"
        val f = File(imagePath)
        f.createNewFile()
        val fo = FileOutputStream(f)
        fo.write(bytes.toByteArray())
        fo.close()
        // Set last, so it names a file that has already been written.
        outputFilePath = f.absolutePath
    }

    @Throws(IOException::class)
    fun OnSave(view: View) {
        // Saving requires a frame; frontBitmapSelected is set whenever a frame is picked.
        if (frontBitmapSelected == null) {
            Toast.makeText(this, "Please select a frame first", Toast.LENGTH_SHORT).show()
            return
        }
        //render the main layout into its drawing cache
        binding.frameMainLayout.buildDrawingCache(true)
        // The drawing cache holds a bitmap of frameMainLayout as it is laid out, so the saved
        // image takes the container size that setBitmap chose.
        binding.frameMainLayout.buildDrawingCache()
        val returnedBitmap = binding.frameMainLayout.drawingCache
        binding.frameMainLayout.buildDrawingCache(false)
        binding.frontImage.setImageBitmap(returnedBitmap)
        savebitmap(returnedBitmap)
        val intent = Intent(this@PhotoEditorActivity, PhotoViewerActivity::class.java)
        // The viewer receives a file path under the "uri" key, not a content URI.
        intent.putExtra("uri", outputFilePath)
        startActivity(intent)
        // Finishing means Back from the viewer does not return to this editor.
        finish()
    }


    /**
     * Takes the URL as argument 0 and the file name as argument 1. It reports progress as percent
     * strings and returns a message that onPostExecute reads to tell success from failure.
     */
    inner class DownloadFile(frameModel: FrameModel) :
        AsyncTask<String, String, String>() {
        val frameModel: FrameModel
        // Each download's own file, so a failed one never decodes an earlier frame's.
        private var localFile: File? = null

        init {
            this.frameModel = frameModel
        }

        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            Log.d("TAGG_DOWNLOAD", "Downloading start")
            // The dialog cannot be dismissed by Back or by an outside touch, so only the cancel
            // button or the task's end closes it.
            val builder = AlertDialog.Builder(this@PhotoEditorActivity)
            val inflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView: View = inflater.inflate(R.layout.loading_layout, null)
            val cancelBtn: TextView = dialogView.findViewById<TextView>(R.id.cancel_btn)
            val loadingView: LinearLayout = dialogView.findViewById(R.id.loading_view)
            val txtH: TextView = dialogView.findViewById(R.id.txtH)
            txtH.text = "Downloading Frame"
            cancelBtn.setOnClickListener {
                // cancel(true) interrupts the background work and stops the copy; onPostExecute is
                // then skipped, so the dialog must be dismissed here.
                cancel(true)
                dialog!!.dismiss()
                Toast.makeText(
                    this@PhotoEditorActivity, "Download Canceled", Toast.LENGTH_SHORT
                ).show()
            }
            // Rebound for each download, so progress goes to the dialog that is currently showing.
            progNum = dialogView.findViewById<TextView>(R.id.progTV)
            AdsHandling.getInstance().loadNativeAdDownload(
                this@PhotoEditorActivity,
                dialogView.findViewById<NativeAdLayout>(R.id.native_fb_download),
                loadingView
            )
            builder.setView(dialogView)
            dialog = builder.create()
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.show()
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg f_url: String): String{
            var input: InputStream? = null
            var output: FileOutputStream? = null
            try {
                val url = URL(f_url[0])
                val connection = url.openConnection()
                connection.connect()
                // contentLength is -1 when the server sends no length, and then no progress is
                // published.
                val fileLength = connection.contentLength
                // url.openStream opens a second connection for the bytes; the first served only to
                // read the length.
                input = BufferedInputStream(url.openStream(), 8192)
                val frameDir = filesDir.absolutePath + "/frames/"
                val path = File(frameDir)
                if (!path.exists()) {
                    path.mkdirs()
                }
                val targetFile = File(path.absolutePath + "/" + f_url[1])
                if (!isInsideFolder(path, targetFile)) {
                    input.close()
                    throw IOException("Invalid frame name: " + f_url[1])
                }
                // localFile is assigned only after the name check, so a failure before this line
                // leaves it null.
                localFile = targetFile
                if (!localFile!!.exists()) {
                    localFile!!.createNewFile()
                }

                output = FileOutputStream(localFile!!.absolutePath)
                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int
                // The loop ends at the end of the stream, or between chunks once the task is
                // cancelled.
                while (input.read(data).also { count = it } != -1 && !isCancelled) {
                    total += count.toLong()
                    // publishing the progress, when the server gave a length
                    if (fileLength > 0) publishProgress("" + (total * 100 / fileLength).toInt())
                    output.write(data, 0, count)
                }
                output.flush()
                output.close()
                input.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure ends here with a message that onPostExecute shows; the streams are
                // closed and the file, whole or in part, is removed, or a later tap would decode it.
                runCatching { input?.close() }
                runCatching { output?.close() }
                // A non-null output means localFile was already assigned, so the !! holds here.
                if (output != null) localFile!!.delete()
                return "Something went wrong"
            }
            return "Downloaded at: " + localFile
        }

        // A cancelled download's file, whole or in part, is removed, or a later tap would decode it.
        @Deprecated("Deprecated in Java")
        override fun onCancelled() {
            // After cancel this runs on the main thread in place of onPostExecute.
            localFile?.delete()
        }

        @Deprecated("Deprecated in Java")
        override fun onProgressUpdate(vararg values: String?) {
            Log.d("TAGG_DOWNLOAD", values[0]!!)
            // Shows the percent, e.g. "50 %", in the dialog label.
            progNum!!.text = values[0] + " %"
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(message: String) {
            try {
                // A failed download is told and applies nothing, not even an earlier frame's file.
                val downloaded = message.startsWith("Downloaded at")
                Toast.makeText(
                    this@PhotoEditorActivity, if (downloaded) "Downloaded Successfully" else message,
                    Toast.LENGTH_SHORT
                ).show()
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                if (!downloaded) return
                // Decoding from localFile, not from any shared field, applies exactly the file
                // this task wrote.
                val bitmap = BitmapFactory.decodeFile(localFile!!.absolutePath)
                setBitmap(frameModel, bitmap)
                // An interstitial may be shown once a downloaded frame is in place.
                AdsHandling.getInstance().isShownInterstitial(this@PhotoEditorActivity)
            } catch (e: Exception) {
                // A file that fails to decode or apply is deleted, so the next tap downloads it
                // again instead of reusing it.
                e.printStackTrace()
                try {
                    localFile!!.delete()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }
}
