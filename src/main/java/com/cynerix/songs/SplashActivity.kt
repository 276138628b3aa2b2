/*
 * Shows a full-screen splash, starts ad setup through AdsHandling, and after 3 seconds opens
 * HomeActivity and closes itself. When the launching intent carries a "data" extra containing
 * "http", the data, title and body extras go on to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP.
 * Otherwise HomeActivity starts with no extras, and the delayed runnable is cancelled in
 * onDestroy.
 */
package com.cynerix.songs

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.cynerix.songs.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    private var bundle: Bundle? = null

    private val handler: Handler = Handler()


    lateinit var binding: ActivitySplashBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both window settings come before setContentView, since a window feature cannot be
        // requested once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        binding=ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AdsHandling.getInstance().initAds(this)

        supportActionBar!!.hide()

        // Read once here and null when the launching intent has no extras, which sends the delayed
        // step to a plain start.
        bundle = intent.extras



        // The whole choice is made only after the 3000 ms delay, using the extras saved above.
        handler.postDelayed(Runnable {
            if (bundle != null) {
                val data: String? = bundle!!.getString("data")
                // Extras without "data", or data that contains no "http", lead to a normal start.
                if (data == null || !data.contains("http")) {

                    val intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finish()

                } else {
                    val linkIntent = Intent(this, HomeActivity::class.java)
                    linkIntent.putExtra("data",bundle!!.getString("data"))
                    linkIntent.putExtra("title",bundle!!.getString("title"))
                    linkIntent.putExtra("body",bundle!!.getString("body"))
                    linkIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(linkIntent)
                }
            } else {

                val intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
            }


            finish()

        }, 3000)






    }

    // Leaving the splash before its 3 seconds are up opens nothing afterwards.
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
