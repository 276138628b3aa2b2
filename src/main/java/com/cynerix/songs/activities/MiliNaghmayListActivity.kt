/*
 * Shows a single-column list of anthems, fetched over Retrofit when the device is online and read
 * from the local DBHelper store when it is not, with a banner ad and optional Facebook native ads
 * mixed into the list. onCreate, the swipe-to-refresh listener and a tap on the error layout each
 * run the same connectivity check and pick one of the two sources. A server response fills
 * objectList, which is shared by the adapter and the ad insertion code. On the first successful
 * load in the process, native ads are requested and inserted into that same list once they arrive.
 * progressLayout and errorLayout are toggled so that at most one of them stays visible after a
 * load ends.
 */
package com.cynerix.songs.activities

import android.Manifest
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import com.cynerix.songs.AdsHandling
import com.cynerix.songs.DBHelper
import com.cynerix.songs.R
import com.cynerix.songs.adapter.AnthemAdapterWithFBAds
import com.cynerix.songs.databinding.ActivityMiliNaghmayListBinding
import com.cynerix.songs.interfaces.AnthomJSON
import com.cynerix.songs.models.Anthom
import com.cynerix.songs.models.AnthomsModel
import com.cynerix.songs.retrofitapi.RetrofitClientInstance
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MiliNaghmayListActivity : AppCompatActivity() {

    lateinit var binding : ActivityMiliNaghmayListBinding

    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var progressLayout: LinearLayout? = null
    var errorLayout: LinearLayout? = null
    var anthomsModelList: ArrayList<Anthom>? = null
    var anthomJSON: AnthomJSON? = null
    /**
     * Holds Anthom items and, after insertAdsInMenuItems, NativeAd objects in one list, which is
     * why its element type is Any.
     */
    var objectList: ArrayList<Any>? = null
    /**
     * Filled in onAdsLoaded and read by insertAdsInMenuItems to place ads in objectList.
     */
    val mNativeAds = ArrayList<NativeAd>()
    var adapter: AnthemAdapterWithFBAds? = null
    var dbHelper: DBHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMiliNaghmayListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        swipeRefreshLayout = binding.swipeLayout
        recyclerView = binding.recyclerView
        progressLayout = binding.progressLayout
        errorLayout = binding.errorLayout
        recyclerView!!.layoutManager = GridLayoutManager(this, 1)
        // The spinner is stopped at once because getDataFromServer is asynchronous, so it ends
        // before the response arrives and the list updates later.
        swipeRefreshLayout!!.setOnRefreshListener {
            if (isConnectedToInternet) {
                getDataFromServer()
            } else {
                Toast.makeText(this@MiliNaghmayListActivity, "No Internet Connection!", Toast.LENGTH_SHORT).show()
                loadDownloadedData()
            }
            swipeRefreshLayout!!.isRefreshing = false
        }

        AdsHandling.getInstance().loadAdaptiveBanner(this, findViewById(R.id.adViewCardItem))
        dbHelper = DBHelper(this)
        anthomJSON = RetrofitClientInstance.retrofitInstanceForAnthom!!.create(AnthomJSON::class.java)
        // The error layout doubles as a retry button; the progress layout is shown again only on
        // the online path, since the offline path resolves right away.
        errorLayout!!.setOnClickListener { view: View? ->
            if (isConnectedToInternet) {
                getDataFromServer()
                progressLayout!!.visibility = View.VISIBLE
                errorLayout!!.visibility = View.GONE
            } else {
                Toast.makeText(this@MiliNaghmayListActivity, "No Internet Connection!", Toast.LENGTH_SHORT).show()
                loadDownloadedData()
            }
        }
        // Initial load, using the same source choice as refresh and retry.
        if (isConnectedToInternet) {
            getDataFromServer()
        } else {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show()
            loadDownloadedData()
        }
        // Runtime permission requests exist only from Android M, so older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun checkAndRequestPermissions() {
        if (ActivityCompat.checkSelfPermission(
                this@MiliNaghmayListActivity,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission has not been granted. Request it directly.
            ActivityCompat.requestPermissions(
                this@MiliNaghmayListActivity,
                arrayOf(Manifest.permission.READ_PHONE_STATE),
                REQUEST_PERMISSON_READ_PHONE_STATE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PERMISSON_READ_PHONE_STATE -> if (grantResults.size > 0) {
                val phoneStateResult = grantResults[0]
            }
        }
    }

    /**
     * Recomputed on every read; no active network, or one that is not connected, gives false.
     */
    private val isConnectedToInternet: Boolean
        get() {
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

    /**
     * A null list from the database shows the error layout, while an empty list still gets an
     * adapter and no error view.
     */
    private fun loadDownloadedData() {
        objectList = dbHelper!!.anthemsList
        if (objectList != null) {
            progressLayout!!.visibility = View.GONE
            errorLayout!!.visibility = View.GONE
            adapter = AnthemAdapterWithFBAds(this, objectList)
            recyclerView!!.adapter = adapter
        } else {
            progressLayout!!.visibility = View.GONE
            errorLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, which lets them touch views
     * directly.
     */
    private fun getDataFromServer() {
        val call = anthomJSON!!.getData()
        call.enqueue(object : Callback<AnthomsModel?> {
            override fun onResponse(call: Call<AnthomsModel?>, response: Response<AnthomsModel?>) {
                // A null body, as with a non-success HTTP status, is treated like a failure and
                // shows the error layout.
                if (response.body() == null) {
                    progressLayout!!.visibility = View.GONE
                    errorLayout!!.visibility = View.VISIBLE
                    return
                }
                anthomsModelList = response.body()!!.anthoms
                objectList = ArrayList()
                objectList!!.addAll(anthomsModelList!!)
                // The ad count is computed only while it is still below 1. Example: 40 anthems
                // give 40/4 = 10 ads. Fewer than 4 anthems give 0, so the next response enters
                // this branch again.
                if (NUMBER_OF_ADS < 1) {
                    NUMBER_OF_ADS = objectList!!.size / 4
                    loadNativeAds()
                } else {
                    // Ads are already counted, so the list is shown without requesting native ads
                    // again.
                    adapter = AnthemAdapterWithFBAds(this@MiliNaghmayListActivity, objectList)
                    recyclerView!!.adapter = adapter
                }
                progressLayout!!.visibility = View.GONE
                errorLayout!!.visibility = View.GONE
            }

            override fun onFailure(call: Call<AnthomsModel?>, t: Throwable) {
                Log.d("TAG_ERR", "onFailure: " + t.message)
                progressLayout!!.visibility = View.GONE
                errorLayout!!.visibility = View.VISIBLE
            }
        })
    }


    companion object {
        const val REQUEST_PERMISSON_READ_PHONE_STATE = 1
        /**
         * Kept in the companion object, so it outlives this activity instance for the rest of the
         * process.
         */
        private var NUMBER_OF_ADS = 0;
    }

    /**
     * Requests NUMBER_OF_ADS native ads and, without waiting, shows the plain list. When the ads
     * arrive, they are inserted into that same objectList and the adapter is refreshed.
     */
    private fun loadNativeAds() {
        val adsManager = NativeAdsManager(
            this@MiliNaghmayListActivity,
            resources.getString(R.string.facebook_native),
            NUMBER_OF_ADS
        )
        adsManager.setListener(object : NativeAdsManager.Listener {
            override fun onAdsLoaded() {
                // May be fewer than the number requested, so only the ads actually delivered are
                // added.
                val nativeAdCount = adsManager.uniqueNativeAdCount
                for (i in 0 until nativeAdCount) {
                    mNativeAds.add(adsManager.nextNativeAd())
                }
                insertAdsInMenuItems()
            }

            override fun onAdError(adError: AdError) {
                Log.d("TAG_ERR", "onAdError: NATIVE : " + adError.errorMessage);
                // On failure the adapter set at the end of loadNativeAds is refreshed with the
                // plain list, which has no ads in it.
                adapter!!.setData(objectList)
            }
        })
        adsManager.loadAds()
        adapter = AnthemAdapterWithFBAds(this@MiliNaghmayListActivity, objectList)
        recyclerView!!.adapter = adapter
    }

    internal fun insertAdsInMenuItems() {
        try {
            // With no ads, a fresh adapter is built over the unchanged list instead of calling
            // setData.
            if (mNativeAds.size <= 0) {
                adapter = AnthemAdapterWithFBAds(this@MiliNaghmayListActivity, objectList)
                recyclerView!!.adapter = adapter
                return
            }
            // Ads are spread evenly through the list. Example: 40 anthems and 10 ads give offset
            // 40/10+2 = 6, so ads land at indexes 1, 7, 13, 19 and so on. Each index is counted
            // after the earlier ads were inserted. An index past the end puts the ad at the end.
            val offset = (objectList!!.size / mNativeAds.size) + 2
            var index = 1
            for (ad in mNativeAds) {
                objectList!!.add(minOf(index, objectList!!.size), ad)
                index += offset
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Refreshes the current adapter with objectList, which now has the ads inserted in place.
        adapter!!.setData(objectList)
    }

}
