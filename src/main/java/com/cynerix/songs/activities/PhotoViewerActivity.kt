/*
 * Decodes a picture file into an image view on the main thread, and the action bar's up arrow acts
 * as Back.
 */
package com.cynerix.songs.activities

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cynerix.songs.R

/** Shows the picture whose file path comes in the "uri" extra. */
class PhotoViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)
        // Throws if the theme provides no action bar.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val path = intent.getStringExtra("uri")
        // A missing extra, or a file decodeFile cannot read, leaves the image view empty.
        if (path != null) {
            findViewById<ImageView>(R.id.photo_view).setImageBitmap(BitmapFactory.decodeFile(path))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
