/*
 * Plays one audio file whose path arrives in the "uri" extra, with a play/pause button, a seek bar
 * and a countdown of remaining time, while banner and interstitial ads are handled through
 * AdsHandling. onCreate prepares the MediaPlayer, starts it through play_function, and wires the
 * button, seek bar, completion, call-state and audio-focus listeners. play_function switches
 * between playing and paused, and starts or stops the updateSongTime loop, which every 100 ms
 * copies the position into the seek bar and the remaining-time text. Going back pauses the player,
 * and destroying the activity releases it and removes the loop, the call listener and the focus
 * request.
 */
package com.cynerix.songs

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.cynerix.songs.databinding.ActivityPlayingBinding
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Implements the audio focus listener itself, so the focus request in onCreate passes this and
 * changes arrive in onAudioFocusChange.
 */
class Playing_Activity : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {

    lateinit var binding: ActivityPlayingBinding


    /**
     * Created on the main thread while the activity is constructed, so the no-argument constructor
     * binds it to the main looper and updateSongTime runs where views may be touched.
     */
    private val myHandler = Handler()
    var mediaPlayer: MediaPlayer? = null
    /**
     * Track length in milliseconds, set by play_function from the player's duration and used with
     * startTime to work out the remaining time.
     */
    var finalTime: Int = 0
    var startTime: Int = 0
    /**
     * finalTime minus startTime, shown in tvcurrenttime, so that text counts down rather than up.
     */
    var timeRemaining: Int = 0
    // play clicks left before an interstitial may be shown
    var counter = 2
    var phoneStateListener: PhoneStateListener? = null

    var url: String? = null




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding=ActivityPlayingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)



        val bundle = intent.extras





        AdsHandling.getInstance().loadAdaptiveBanner(
            this,
            findViewById<FrameLayout>(R.id.adView)
        )

        // The intent must carry extras with "uri", or the !! throws; the value is used as a file
        // path for the player, the title and sharing.
        url = bundle!!.getString("uri")
        mediaPlayer = MediaPlayer()
        try {

            // If preparing fails, the user is told and the screen closes.
            mediaPlayer!!.setDataSource(url)
            mediaPlayer!!.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            finish()
            return
        }


        // The title is the file name with every ".mp3" removed, so "/music/song.mp3" becomes
        // "song"; other extensions stay in the title.
        val file = File(url)
        val name = file.name

        supportActionBar!!.setTitle(name.replace(".mp3", ""))

        // A freshly prepared player is not playing, so this call takes the start branch and
        // playback begins as soon as the screen opens.
        play_function()

        binding.seekBar.max = mediaPlayer!!.duration




        // Only a ringing call pauses the track and resets the icon; nothing here resumes playback
        // when the call ends.
        phoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    mediaPlayer!!.pause()
                    binding.play.setImageResource(R.drawable.ic_play)

                }
                super.onCallStateChanged(state, incomingNumber)
            }
        }

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)






        binding.play.setOnClickListener {



            // counter starts at 2, so the first two taps only decrement it and toggle playback;
            // from then on the AdsHandling flag is checked on every tap, and while it is false
            // counter stays 0 and the tap just toggles.
            if (counter == 0) {
                if (!AdsHandling.getInstance().isShownFacebookInterstitial) {

                    play_function()

                } else {
                    // When the flag is true the count restarts at 2 and this tap does not call
                    // play_function itself; pausing and resuming are left to the listener below,
                    // with wasPlaying holding the state before the tap.
                    counter = 2
                    val wasPlaying = mediaPlayer!!.isPlaying
                    binding.play.setImageResource(R.drawable.ic_play)

                    // While the ad is on screen the music is paused; once it is dismissed, a tap
                    // that found the track paused starts it through play_function (a tap to pause
                    // leaves it paused), a new interstitial is loaded and the default listener is
                    // restored.
                    AdsHandling.getInstance().setListener(object : InterstitialAdListener {
                        override fun onInterstitialDisplayed(ad: Ad) {
                            if (mediaPlayer!!.isPlaying) {
                                play_function()

                            }
                        }

                        override fun onInterstitialDismissed(ad: Ad) {
                            if (!wasPlaying) play_function()
                            AdsHandling.getInstance().loadFacebookInterstitial()
                            AdsHandling.getInstance().setDefaultFacebookAdListener()
                        }

                        override fun onError(ad: Ad, adError: AdError) {}
                        override fun onAdLoaded(ad: Ad) {}
                        override fun onAdClicked(ad: Ad) {}
                        override fun onLoggingImpression(ad: Ad) {}
                    })
                }
            } else {
                counter--
                play_function()

            }

        }



        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only touches by the user move the player, so the progress updates posted by
                // updateSongTime do not seek back into the track.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer!!.seekTo(progress)
                    seekbar.max = mediaPlayer!!.duration
                }
            }

            override fun onStartTrackingTouch(seekbar: SeekBar) {}
            override fun onStopTrackingTouch(seekbar: SeekBar) {}
        })

        mediaPlayer!!.setOnCompletionListener { mp ->





            binding.play.setImageResource(R.drawable.ic_play)
            // Resetting progress here matters because updateSongTime stops reposting near the end
            // and would otherwise leave the bar near its maximum.
            binding.equalizerView.visibility = View.INVISIBLE
            binding.seekBar.progress = 0



        }

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // The request is made after playback has already started; a refusal only shows a toast and
        // the track keeps playing.
        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Toast.makeText(this, "Audio Focus Not Granted", Toast.LENGTH_SHORT).show();
        }





    }

    override fun onSupportNavigateUp(): Boolean {


        // Sends the toolbar up arrow through onBackPressed, so it also pauses the player, stops
        // the update loop and calls AdsHandling.isShownInterstitial.
        onBackPressed()




        return super.onSupportNavigateUp()
    }



    override fun onDestroy() {
        super.onDestroy()
        // Setting the field to null after release makes the null checks in onBackPressed and the
        // seek listener skip the released player.
        binding.equalizerView.visibility = View.INVISIBLE
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // Removing the callback, the call listener and the audio focus stops the 100 ms loop,
        // calls and focus changes from touching the player and views after the activity is gone.
        myHandler.removeCallbacks(updateSongTime)
        if (phoneStateListener != null) (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        (getSystemService(AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)


    }




    /**
     * Within the last 100 ms it sets the bar to 0 and stops reposting; otherwise it shows the
     * remaining time and reschedules itself. Example: finalTime 185000 and position 60000 give
     * 125000 ms, shown as "2 : 5 " without zero-padding; with duration 185000 and position 184950,
     * 185000 < 185050 ends the loop.
     */
    var updateSongTime: Runnable = object : Runnable {
        override fun run() {
            startTime = mediaPlayer!!.currentPosition
            if (mediaPlayer!!.duration < startTime + 100) {
                binding.seekBar.progress = 0
            } else {
                timeRemaining = finalTime - startTime

                binding.tvcurrenttime.setText(
                    String.format(
                        "%d : %d ",
                        TimeUnit.MILLISECONDS.toMinutes(timeRemaining.toLong()),
                        TimeUnit.MILLISECONDS.toSeconds(timeRemaining.toLong()) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(timeRemaining.toLong())
                        )
                    )
                );

                binding.seekBar.progress = startTime
                myHandler.postDelayed(this, 100)
            }
        }
    }


    /**
     * Each call refreshes the bar maximum and the duration text, then pauses and removes the loop
     * if playing, or starts and runs the loop if not; 185000 ms shows as "3 : 5 ". Any exception
     * is only printed.
     */
    fun play_function() {
        try {
            binding.seekBar.progress = 1
            // This delayed post, together with the post in the start branch, can queue
            // updateSongTime twice, and removeCallbacks in the pause branch clears both.
            myHandler.postDelayed(updateSongTime, 100)
            binding.seekBar.max = mediaPlayer!!.duration
            finalTime = mediaPlayer!!.duration
            binding.tvduration.setText(
                String.format(
                    "%d : %d ",
                    TimeUnit.MILLISECONDS.toMinutes(finalTime.toLong()),
                    TimeUnit.MILLISECONDS.toSeconds(finalTime.toLong()) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(finalTime.toLong())
                    )
                )
            );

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
            e.printStackTrace()
        }

    }


    override fun onBackPressed() {
        // super.onBackPressed runs first, so the pause and the callback removal happen while the
        // activity is already finishing; isShownInterstitial gets this activity last.
        super.onBackPressed()
        if (mediaPlayer != null) {
            mediaPlayer!!.pause()

        }
        myHandler.removeCallbacks(updateSongTime)




        AdsHandling.getInstance().isShownInterstitial(this)

    }



    /**
     * Takes a View so a layout can bind it as an onClick handler. The track goes out as an
     * EXTRA_STREAM content URI with read permission granted, plus a subject and a store link built
     * from the package name. The authority "<package>.provider" must match a FileProvider in the
     * manifest whose paths cover the file, or getUriForFile throws IllegalArgumentException.
     */
    fun OnShareClick(view: View) {
        val text = "Sharing file from the " + getString(R.string.app_name) + " Download from Google Play Store for Free \n" + "https://play.google.com/store/apps/details?id=${this.packageName}"
        val subject = getString(R.string.app_name)

        val share = Intent(Intent.ACTION_SEND)
        share.type = "audio/mp3"
        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        share.putExtra(Intent.EXTRA_SUBJECT, subject)
        share.putExtra(Intent.EXTRA_TEXT, text)
        val uri: Uri = FileProvider.getUriForFile(this, "${this.packageName}.provider", File(url))
        share.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(share)

    }







    /**
     * Every kind of loss, including the duckable one, pauses a playing track instead of lowering
     * its volume; on gain, start is called only when the player already reports it is playing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (mediaPlayer!!.isPlaying) mediaPlayer!!.start()
            AudioManager.AUDIOFOCUS_LOSS -> if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()

                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()

                }
            }
        }
    }

}
