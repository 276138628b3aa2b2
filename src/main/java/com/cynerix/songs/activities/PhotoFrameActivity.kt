/*
 * Lists previously saved images from an app pictures subfolder and starts a new edit from either
 * the gallery or the camera. Both sources go to the crop screen, and a successful crop opens the
 * editor with the cropped image's URI. For the camera, the temp file's path is kept in `file` and
 * saved in the instance state, so onActivityResult can rebuild its content URI even if the
 * activity was recreated. The image list is rebuilt on every resume, so returning from other
 * screens refreshes it.
 */
package com.cynerix.songs.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.cynerix.songs.AdsHandling
import com.cynerix.songs.AppOpenManager
import com.cynerix.songs.adapter.MyCreationAdapter
import com.cynerix.songs.databinding.ActivityPhotoFrameBinding
import com.cynerix.songs.interfaces.OnImageClickListener
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.io.IOException

class PhotoFrameActivity : AppCompatActivity() {
    /**
     * Request codes that let onActivityResult tell picker and camera results apart; the crop
     * screen answers with the library's own request code.
     */
    private val PICK_FROM_GALLERY_REQUEST = 1
    val TAKE_PHOTO_CODE = 2
    /**
     * Path of the camera temp file; it stays null until OnCameraClick runs, and the camera branch
     * of onActivityResult dereferences it with !!.
     */
    var file: String? = null
    /**
     * Set only by a successful gallery result, just before it is handed to the crop screen.
     */
    lateinit var uri: Uri
    lateinit var binding: ActivityPhotoFrameBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= ActivityPhotoFrameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The camera's file path outlives the activity, which may be recreated while the camera
        // is open.
        file = savedInstanceState?.getString("file")
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        AdsHandling.getInstance().loadAdaptiveBanner(this,binding.adLayout)
        AdsHandling.getInstance().isShownInterstitial(this)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("file", file)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here picks up images saved while another activity was on top.
        getMyCreation()
    }
    override fun onBackPressed() {
        super.onBackPressed()
         AdsHandling.getInstance().showFacebookInterstitial()
    }
    private fun getMyCreation() {
        // This local `file` hides the camera path field of the same name within this method.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + "/happy_independence_day/")
        // list() returns null when the folder does not exist or cannot be read; in that case no
        // adapter is set.
        if (file.list() != null) {
            val files = file.listFiles()
            val adapter = MyCreationAdapter(this@PhotoFrameActivity, files)
            adapter.setOnImageClickListener(object : OnImageClickListener {
                override fun onImageClick(path: String) {
                    val intent = Intent(this@PhotoFrameActivity, PhotoViewerActivity::class.java)
                    // The file path is passed under the "uri" extra key.
                    intent.putExtra("uri", path)
                    startActivity(intent)
                }
            })
            binding.recyclerMyCreation.adapter = adapter
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The back handling also shows the interstitial before the up navigation is handled.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun OnGalleryClick(view: View) {
        val pickPhoto = Intent(Intent.ACTION_PICK)
        pickPhoto.type = "image/*"
        pickPhoto.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            Intent.createChooser(pickPhoto, "Choose Image"),
            PICK_FROM_GALLERY_REQUEST
        )
        AppOpenManager.setIsFromPickIntent(this, true)
    }

    fun OnCameraClick(view: View) {
        // Without camera permission, this call only asks for it under request code 111 and
        // returns, so the camera is not launched on this tap.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 111)
            return
        }
        // The same fixed path is used on every capture, so each new photo overwrites the last one.
        file = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + "/.temp.png"
        val newfile = File(file!!)
        try {
            // createNewFile just returns false if the file already exists; an IOException is
            // swallowed, and the URI is still built.
            newfile.createNewFile()
        } catch (ignored: IOException) {
        }
        val outputFileUri =
            FileProvider.getUriForFile(this, packageName + ".provider", newfile)
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        cameraIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivityForResult(cameraIntent, TAKE_PHOTO_CODE)
        AppOpenManager.setIsFromPickIntent(this, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_FROM_GALLERY_REQUEST && resultCode == RESULT_OK) {
            // Both !! operators throw if a successful result carries no data or no URI.
            uri = data!!.data!!
            CropImage.activity(uri)
                .start(this)
        }
        // result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                val croppedImageUri = result.uri
                val intent = Intent(this, PhotoEditorActivity::class.java)
                intent.data = croppedImageUri
                startActivity(intent)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show()
            }
        }
        if (requestCode == TAKE_PHOTO_CODE) {
            if (resultCode == RESULT_OK) {
                // The content URI is rebuilt from the saved path because the camera writes to
                // EXTRA_OUTPUT and returns no image data of its own.
                CropImage.activity(
                    FileProvider.getUriForFile(
                        this,
                        packageName + ".provider",
                        File(file!!)
                    )
                )
                    .start(this)
            }
        }
    }
}
