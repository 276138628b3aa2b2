/*
 * Streams one audio track whose address and title arrive in the launching intent. A background
 * task prepares the player while a buffering dialog shows, and a single button then drives play
 * and pause. The Player task, play_function and the updateSongTime runnable share mediaPlayer,
 * finalTime and the intialStream flag. The task prepares and starts the track, and play_function
 * toggles it and schedules the runnable. The runnable refreshes the remaining-time label and seek
 * bar every 100 ms until it is removed or the track nears its end. After two direct taps each tap
 * consults the interstitial state, an incoming call pauses playback, and onDestroy and
 * onPostExecute split the release of the player depending on whether preparation has finished.
 */
package com.cynerix.songs

import android.app.ProgressDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.cynerix.songs.databinding.ActivityPlayingBinding
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.TimeUnit

class StreamActivity : AppCompatActivity() {
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so every
     * post of updateSongTime runs on the main thread and may touch views.
     */
    private val myHandler = Handler()
    var position = 0
    private var playPause = false
    var mediaPlayer: MediaPlayer? = null
    /**
     * Track length in milliseconds, read from the player in play_function and onPostExecute;
     * updateSongTime subtracts the current position from it.
     */
    var finalTime = 0
    var timeRemaining = 0
    var url: String? = null
    private var progressDialog: ProgressDialog? = null
    private var title: String? = null

    var startTime = 0
    /**
     * Taps left before the play button checks the interstitial: the first tap takes it from 2 to
     * 1, the second from 1 to 0, and each toggles directly.
     */
    var counter: Int = 2
    /**
     * True until Player.onPostExecute runs, and set back to true by the background task's
     * completion listener; while true, playStream prepares anew and onDestroy leaves releasing to
     * onPostExecute.
     */
    private var intialStream: Boolean = true
    var phoneStateListener: PhoneStateListener? = null

    lateinit var binding: ActivityPlayingBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Both values come from the launching intent; extras!! throws when it carries no extras at
        // all.
        url = intent.extras!!.getString("anthem_url")
        title = intent.extras!!.getString("anthem_name")
        AdsHandling.getInstance().loadAdaptiveBanner(this, findViewById<FrameLayout>(R.id.adView))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.title = title

        progressDialog = ProgressDialog(this)
        mediaPlayer = MediaPlayer()
        // Here playPause is false and intialStream true, so this call starts the Player task and
        // sets playPause to true.
        playStream()
        phoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                // A player still buffering can't be paused.
                if (state == TelephonyManager.CALL_STATE_RINGING && mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                    binding.play.setImageResource(R.drawable.ic_play)
                }
                super.onCallStateChanged(state, incomingNumber)
            }
        }
        val telephonyManager =
            getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // This registration is undone in onDestroy with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        binding.play.setOnClickListener {
            // With counter at 0, each tap checks the interstitial state; the counter only refills
            // when that state reports shown.
            if (counter == 0) {
                if (!AdsHandling.getInstance().isShownFacebookInterstitial) {
                    play_function()
                } else {
                    // This tap calls play_function only through the listener below, and refilling
                    // counter lets the next two taps toggle directly again.
                    counter = 2
                    // The tap's toggle, from the state the tap found, runs once the ad is dismissed.
                    val wasPlaying = mediaPlayer!!.isPlaying
                    // The icon shows play at once because playback is stopped when the ad is
                    // displayed.
                    binding.play.setImageResource(R.drawable.ic_play);
                    AdsHandling.getInstance().setListener(object : InterstitialAdListener {
                        override fun onError(ad: Ad, adError: AdError) {
                        }

                        override fun onAdLoaded(ad: Ad) {
                        }

                        override fun onAdClicked(ad: Ad) {
                        }

                        override fun onLoggingImpression(ad: Ad) {
                        }

                        // Playback stops while the ad covers the screen. On dismissal only a tap
                        // that found the track paused starts it; a tap to pause leaves it paused.
                        override fun onInterstitialDisplayed(ad: Ad) {
                            if (mediaPlayer!!.isPlaying) {
                                play_function()
                            }
                        }

                        override fun onInterstitialDismissed(ad: Ad) {
                            if (!wasPlaying) play_function()
                            // After dismissal a new interstitial is loaded and the default
                            // listener restored, so this tap-specific listener handles no later
                            // ad.
                            AdsHandling.getInstance().loadFacebookInterstitial()
                            AdsHandling.getInstance().setDefaultFacebookAdListener()
                        }
                    })
                }
            } else {
                counter -= 1
                play_function()
            }
        }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only drags seek; progress set by updateSongTime reports fromUser as false and
                // does not loop back into seekTo.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer!!.seekTo(progress)
                    seekBar.max = mediaPlayer!!.duration
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun playStream() {
        // playStream alternates on each call; playPause records which branch the next call takes,
        // not whether the player is actually playing.
        if (!playPause) {
            if (intialStream) {
                Player().execute(url)
            } else {
                if (!mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.start()
                }
            }
            playPause = true
        } else {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
            playPause = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.equalizerView.visibility = View.INVISIBLE
        // While the stream is still being prepared, onPostExecute releases the player instead.
        if (mediaPlayer != null && !intialStream) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // Dropping pending posts keeps updateSongTime from touching views after destruction.
        myHandler.removeCallbacks(updateSongTime)
        (getSystemService(TELEPHONY_SERVICE) as TelephonyManager)
            .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    var updateSongTime: Runnable = object : Runnable {
        override fun run() {
            if (mediaPlayer==null){
                return
            }else{
                startTime = mediaPlayer!!.currentPosition
                // Within 100 ms of the end, for example duration 180000 and position 179950,
                // giving 180050 > 180000, the bar resets to 0 and the runnable stops rescheduling
                // itself.
                if (mediaPlayer!!.duration < startTime + 100) {
                    binding.seekBar.progress = 0
                } else {
                    // Shown as minutes and leftover seconds without padding: 125000 ms gives 2
                    // minutes and 125 − 120 = 5 seconds, so "2 : 5 ".
                    timeRemaining = finalTime - startTime
                    binding.tvcurrenttime.text = String.format(
                        "%d : %d ",
                        TimeUnit.MILLISECONDS.toMinutes(timeRemaining.toLong()),
                        TimeUnit.MILLISECONDS.toSeconds(timeRemaining.toLong()) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(
                                        timeRemaining.toLong()
                                    )
                                )
                    )
                    binding.seekBar.progress = startTime
                    // Self-rescheduling keeps the label and bar moving until removeCallbacks or
                    // the near-end branch stops the chain.
                    myHandler.postDelayed(this, 100)
                }
            }

        }
    }

    fun play_function() {
        if (mediaPlayer != null) {
            try {
                binding.seekBar.progress = 1
                // This delayed post and the immediate post in the start branch both queue
                // updateSongTime; removeCallbacks in the pause branch drops every pending post of
                // it.
                myHandler.postDelayed(updateSongTime, 100)
                binding.seekBar.max = mediaPlayer!!.duration
                finalTime = mediaPlayer!!.duration
                binding.tvduration.text = String.format(
                    "%d : %d ",
                    TimeUnit.MILLISECONDS.toMinutes(finalTime.toLong()),
                    TimeUnit.MILLISECONDS.toSeconds(finalTime.toLong()) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    finalTime.toLong()
                                )
                            )
                )
                // The toggle follows the player's real state rather than playPause, so it stays
                // correct after a pause by the call listener or the ad listener.
                if (mediaPlayer!!.isPlaying) {
                    binding.equalizerView.visibility = View.INVISIBLE
                    mediaPlayer!!.pause()
                    binding.play.setImageResource(R.drawable.ic_play)
                    myHandler.removeCallbacks(updateSongTime)
                } else {
                    binding.equalizerView.visibility = View.VISIBLE
                    mediaPlayer!!.start()
                    binding.play.setImageResource(R.drawable.ic_pause)
                    myHandler.post(updateSongTime)
                }
            } catch (e: Exception) {
                // Any exception from the player calls is printed and swallowed, leaving the labels
                // and icon as far as they got.
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        // The superclass call runs first, then playback pauses, the time updates stop and the
        // interstitial is requested.
        super.onBackPressed()
        if (mediaPlayer != null) {
            mediaPlayer!!.pause()
        }
        myHandler.removeCallbacks(updateSongTime)
        AdsHandling.getInstance().showFacebookInterstitial()
    }

    fun OnShareClick(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Link...")
        // The text joins the title, the stream address and a store link built from this app's
        // package name; a null title or url appears as "null".
        intent.putExtra(
            Intent.EXTRA_TEXT, "Naghma: " + title
                    + "\nNaghma Link: " + url
                    + "\n\"Let me Recommend u Milli Naghma app :\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName
        )
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, "Share"))
    }

    inner class Player :
        AsyncTask<String?, Void?, Boolean>() {
        /**
         * Runs off the main thread because prepare() blocks until the stream is ready; it returns
         * true only when both setDataSource and prepare succeed, otherwise it logs and returns
         * false.
         */
        override fun doInBackground(vararg strings: String?): Boolean {
            var res = false
            try {
                mediaPlayer!!.setDataSource(strings[0])
                // This listener resets the player for a fresh prepare, but onPostExecute installs
                // its own completion listener after starting playback, which replaces it.
                mediaPlayer!!.setOnCompletionListener {
                    intialStream = true
                    playPause = false
                    mediaPlayer!!.stop()
                    mediaPlayer!!.reset()
                }
                mediaPlayer!!.prepare()
                res = true
            } catch (e: Exception) {
                Log.e("TAGG_ERR", "doInBackground:" + e.localizedMessage)
            }
            return res
        }

        /**
         * Starts the prepared stream. A screen left meanwhile only releases its player, and one
         * whose stream could not be prepared closes.
         */
        override fun onPostExecute(prepared: Boolean) {
            super.onPostExecute(prepared)
            if (progressDialog!!.isShowing) {
                progressDialog!!.cancel()
            }
            // Once intialStream is false, playback follows play_function taps and is no longer
            // re-prepared, and onDestroy releases the player.
            intialStream = false
            if (isDestroyed) {
                mediaPlayer!!.release()
                mediaPlayer = null
            }
            if (mediaPlayer == null) return
            if (!prepared) {
                // A stream that can't be prepared is told, and the screen closes.
                Toast.makeText(this@StreamActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            mediaPlayer!!.start()
            // On completion only the views reset; the player stays completed, so the next
            // play_function start() plays the track again from its beginning.
            mediaPlayer!!.setOnCompletionListener {
                binding.play.setImageResource(R.drawable.ic_play)
                binding.equalizerView.visibility = View.INVISIBLE
                binding.seekBar.progress = 0
            }
            binding.seekBar.progress = 1
            myHandler.postDelayed(updateSongTime, 100)
            binding.seekBar.max = mediaPlayer!!.duration
            finalTime = mediaPlayer!!.duration
            // Same minutes-and-seconds form as the remaining time, for example 245000 ms becomes
            // "4 : 5 ".
            binding.tvduration.text = String.format(
                "%d : %d ",
                TimeUnit.MILLISECONDS.toMinutes(finalTime.toLong()),
                TimeUnit.MILLISECONDS.toSeconds(finalTime.toLong()) -
                        TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                finalTime.toLong()
                            )
                        )
            )
            binding.equalizerView.visibility = View.VISIBLE
            binding.play.setImageResource(R.drawable.ic_pause)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Shown before the background prepare and not cancelable, so the screen waits on it;
            // onPostExecute cancels it whether preparation succeeded or not.
            progressDialog!!.setMessage("Buffering...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }
}
