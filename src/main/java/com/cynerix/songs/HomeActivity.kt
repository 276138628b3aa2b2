/*
 * Runs the app's home screen. onCreate inflates the view binding, ties a navigation drawer to the
 * toolbar through an ActionBarDrawerToggle, asks for permissions and loads banner and native ads.
 * When the launching intent carries extras, it also shows a dialog built from their title, body
 * and data strings. Drawer picks go to onNavigationItemSelected, which opens the privacy policy, a
 * store page, a share chooser, a rating dialog or the exit dialog, and then closes the drawer. The
 * back key and the exit item both lead to customDialog. The drawer and toggle fields are set in
 * onCreate and read with !! in later callbacks, so those callbacks rely on onCreate having run
 * first.
 */
package com.cynerix.songs

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.DialogInterface.OnDismissListener
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RatingBar
import android.widget.RatingBar.OnRatingBarChangeListener
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.facebook.ads.NativeAdLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener
import com.cynerix.songs.activities.MiliNaghmayListActivity
import com.cynerix.songs.activities.PhotoFrameActivity
import com.cynerix.songs.databinding.ActivityHomeBinding
import com.cynerix.songs.privacypolicy.privacyPolicy

class HomeActivity : AppCompatActivity(), OnNavigationItemSelectedListener {
    /**
     * Assigned right after super.onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityHomeBinding

    var navigationView: NavigationView? = null
    var mDrawerToggle: ActionBarDrawerToggle? = null
    /**
     * Holds the same DrawerLayout as binding.drawerLayout; onNavigationItemSelected and
     * onBackPressed dereference it with !!.
     */
    private var drawer: DrawerLayout? = null

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar must become the support action bar first, because only then is
        // supportActionBar non-null for the !! calls below.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        drawer = binding.drawerLayout
        // As the drawer's listener the toggle's icon follows the drawer; syncState in onPostCreate
        // and onConfigurationChanged set it after a restore or a change of configuration.
        mDrawerToggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(mDrawerToggle!!)
        navigationView = binding.navView
        navigationView!!.setNavigationItemSelectedListener(this)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Shows the drawable icon in place of the default up arrow on the home button.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.icon)
        // Runs on every creation for as long as READ_PHONE_STATE is not granted.
        checkAndRequestPermissions()

        // Both ads load into views inside the app-bar content that the binding has just inflated.
        AdsHandling.getInstance().loadAdaptiveBanner(this, binding.appBarDrawer.contentAppBar.adLayout)
        AdsHandling.getInstance()
            .loadNativeAds(this, binding.appBarDrawer.contentAppBar.nativeAdLayout)


        // Any extras at all lead to the dialog. If the data extra is missing, its !! throws, the
        // catch below logs it and no dialog appears.
        if (intent.extras != null) {
            try {
                var alert: ViewDialog = ViewDialog()
                alert.showDialog(
                    this,
                    intent.extras!!.getString("title"),
                    intent.extras!!.getString("body"),
                    intent.extras!!.getString("data")!!
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // Keeps the display awake for as long as this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AdsHandling.getInstance().isShownInterstitial(this)

    }


    /**
     * Only READ_PHONE_STATE is checked. When it is missing, all three permissions are requested
     * together under request code 1. When it is already granted, nothing is requested, storage
     * included.
     */
    private fun checkAndRequestPermissions() {
        if (ActivityCompat.checkSelfPermission(
                this,
                permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    permission.READ_PHONE_STATE,
                    permission.READ_EXTERNAL_STORAGE,
                    permission.WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        }
    }

    /**
     * Request code 1 matches checkAndRequestPermissions; the granted branch is empty, so the
     * outcome changes nothing in this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    private fun showPrivacyDialog() {
        val ppDialog = privacyPolicy.newInstance("www.google.com")
        ppDialog.show(supportFragmentManager, "frg_pp")
    }

    /**
     * Starts Playing_Activity and passes the tapped position under the extra key Key_Position.
     */
    fun onSongClick(position: Int) {
        val i = Intent(this, Playing_Activity::class.java)
        i.putExtra("Key_Position", position)
        startActivity(i)
    }

    /**
     * Handles one branch per menu id. Every selection, matched or not, closes the drawer and
     * returns true, which marks the item as selected in the NavigationView.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_privacy -> {
                val ppDialog = privacyPolicy.newInstance("www.google.com")
                ppDialog.show(supportFragmentManager, "frg_privacy_policy")
            }
            R.id.nav_more -> {
                val more = Intent(
                    Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")
                )
                startActivity(more)
            }
            // Shares a plain-text store link built from this app's packageName through the system
            // chooser.
            R.id.nav_share -> {
                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + packageName
                )
                i.type = "text/plain"
                i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Try New Islamic App"
                )
                startActivity(Intent.createChooser(i, "Share via")) // Title
            }
            R.id.nav_rate -> {
                // Because setCancelable(false) is set, back and outside taps do not close this
                // dialog; btn_exit_rate is the only way out, and picking a rating leaves it open.
                val dialog = Dialog(this, R.style.LightDialogTheme)
                dialog.setCancelable(false)
                dialog.setTitle("Rate This Application")
                dialog.setContentView(R.layout.feedback_app)
                val btnExitRate = dialog.findViewById<Button>(R.id.btn_exit_rate)
                val ratingBar = dialog.findViewById<RatingBar>(R.id.ratingBar)
                btnExitRate.setOnClickListener { dialog.dismiss() }
                // Fires on any change of rating, whether or not fromUser is true, and reads the
                // bar's own rating. For example, 3 stars opens the feedback email, while 3.5 or 4
                // opens the store page.
                ratingBar.onRatingBarChangeListener =
                    OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                        if (ratingBar.rating <= 3) {
                            val emailIntent = Intent(Intent.ACTION_SEND)
                            emailIntent.putExtra(
                                Intent.EXTRA_EMAIL,
                                arrayOf("developer@mail.example")
                            )
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Milli Naghmay:")
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Your Sugesstion About this App:")
                            emailIntent.type = "message/rfc822"
                            // Pinning the Gmail package means the send goes to no other mail app;
                            // without Gmail nothing opens.
                            emailIntent.setPackage("com.google.android.gm")
                            // When no activity matches the intent, the ActivityNotFoundException
                            // is swallowed and the tap has no visible effect.
                            try {
                                startActivity(emailIntent)
                            } catch (e: ActivityNotFoundException) {
                            }
                        } else {
                            // The store page uses a fixed package id rather than packageName. If
                            // nothing handles market: URIs, the exception is swallowed and nothing
                            // opens.
                            val uri = Uri.parse("market://details?id=" + "com.cynerix.songs")
                            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                            try {
                                startActivity(goToMarket)
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                    }
                dialog.show()
            }
            R.id.nav_exit -> {
                customDialog()
            }
        }
        //close navigation drawer
        drawer!!.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * An open drawer is closed first. Only with the drawer shut does back show the exit dialog,
     * and super.onBackPressed is never called, so leaving goes through customDialog's exit button.
     */
    override fun onBackPressed() {
        if (drawer!!.isDrawerOpen(GravityCompat.START)) {
            drawer!!.closeDrawer(GravityCompat.START)
        } else {
            customDialog()
        }
    }

    /**
     * Builds a new exit dialog on every call and loads a native ad into its adView slot. Cancel
     * only dismisses, while exit dismisses and then finishes this activity; the dismiss listener
     * does nothing.
     */
    fun customDialog() {
        val context = this
        val dialog = Dialog(context, R.style.Theme_Dialog)
        dialog.setContentView(R.layout.dialog_submit);
        dialog.setCancelable(true);
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val btnExit = dialog.findViewById<Button>(R.id.btn_exit)
        AdsHandling.getInstance().loadNativeAdExit(context, dialog.findViewById<NativeAdLayout>(R.id.adView))
        dialog.setOnDismissListener(OnDismissListener { dialog1: DialogInterface? -> })
        btnCancel.setOnClickListener(View.OnClickListener { view: View? -> dialog.dismiss() })
        btnExit.setOnClickListener(View.OnClickListener { v: View? ->
            dialog.dismiss()
            finish()
        })
        dialog.show()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mDrawerToggle!!.syncState()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mDrawerToggle!!.onConfigurationChanged(newConfig)
    }

    /**
     * The View parameter matches the signature Android requires for onClick handlers named in
     * layout XML; the method never reads it.
     */
    fun OnMilliNaghma(view: View) {
        val intent = Intent(this, MiliNaghmayListActivity::class.java)
        startActivity(intent)
    }

    fun OnPhotoFrame(view: View) {
        val intent = Intent(this, PhotoFrameActivity::class.java)
        startActivity(intent)
    }
}
