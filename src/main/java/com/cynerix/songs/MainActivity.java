/*
 * Shows a list of songs fetched with Retrofit from a remote API, or read from the local database
 * through DBHelper when there is no network, in a RecyclerView with Facebook Audience Network
 * native ads mixed in. On start, and again on a pull-to-refresh or a tap on the error view, a
 * connectivity check picks between getDataFromServer and loadDownloadedData. A successful fetch
 * rebuilds objectList and then passes it either to loadNativeAds, which requests ads and then
 * calls insertAdsInMenuItems, or straight to insertAdsInMenuItems. The list, the loaded ads and
 * the static ad count are shared state across these calls, and every path ends by setting a new
 * adapter over objectList. A navigation drawer offers rating, sharing, more apps, the privacy
 * policy and an exit dialog that Back also opens.
 */
package com.cynerix.songs;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.android.material.navigation.NavigationView;
import com.cynerix.songs.adapter.AnthemAdapterWithFBAds;
import com.cynerix.songs.privacypolicy.privacyPolicy;
import com.cynerix.songs.interfaces.AnthomJSON;
import com.cynerix.songs.models.Anthom;
import com.cynerix.songs.models.AnthomsModel;
import com.cynerix.songs.retrofitapi.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity is its own drawer item listener, so onNavigationItemSelected below handles every
 * drawer tap.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String ANTHOM_BASE_URL ="https://songs-api.example/best_apps/national_anthoms/";
    AnthomJSON anthomJSON;
    Retrofit retrofit;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle mDrawerToggle;
    LinearLayout progressLayout;
    LinearLayout errorLayout;
    DBHelper dbHelper;
    /**
     * Holds Anthom items and, after insertAdsInMenuItems, NativeAd objects in one list, so a
     * single adapter can show both kinds of row; each fetch or database load replaces it.
     */
    public ArrayList<Object> objectList;
    public List<Anthom> anthomsModelList;
    public static final int REQUEST_PERMISSON_READ_PHONE_STATE = 1;
    private DrawerLayout drawer;
    /**
     * Static, so the value lives for the whole process rather than one activity instance; once it
     * is 1 or more, later fetches skip the ad request and reuse the ads already held.
     */
    private static int NUMBER_OF_ADS =0;
    /**
     * Filled only in onAdsLoaded and never cleared here, so every later fetch inserts these same
     * ads into the new list.
     */
    private ArrayList<NativeAd> mNativeAds = new ArrayList<NativeAd>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressLayout =findViewById(R.id.progress_layout);
        errorLayout = findViewById(R.id.error_layout);
        drawer = findViewById(R.id.drawer_layout);
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // A span count of 1 lays the grid out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        // The toggle links the toolbar icon to the drawer; it needs syncState in onPostCreate and
        // forwarded configuration changes to keep its icon right.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, actionBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(mDrawerToggle);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(isConnectedToInternet()){
                    getDataFromServer();
                }else{
                    Toast.makeText(MainActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                    loadDownloadedData();
                }
                // The spinner stops at once, not when the request finishes; progress and errors
                // are shown through progressLayout and errorLayout instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon);

        // The database helper and the Retrofit service must be created here, before the first load
        // below, because both load paths use them.
        dbHelper = new DBHelper(this);
        AdsHandling.getInstance().loadAdaptiveBanner(this, findViewById(R.id.adViewCardItem));
        retrofit = RetrofitClientInstance.INSTANCE.getRetrofitInstanceForAnthom();

        anthomJSON = retrofit.create(AnthomJSON.class);

        // The error view doubles as a retry button: when online it starts a new fetch and swaps
        // the error view for the progress view while the request runs.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConnectedToInternet()){
                    getDataFromServer();
                    progressLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }else{
                    Toast.makeText(MainActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                    loadDownloadedData();
                }
            }
        });

        if(isConnectedToInternet()){
            getDataFromServer();
        }else{
            Toast.makeText(MainActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
            loadDownloadedData();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // only for Marshmallow and newer versions
            checkAndRequestPermissions();
        }

        // Any extras at all open the dialog; a missing key is passed on as null.
        if(getIntent().getExtras() != null){
            ViewDialog alert = new ViewDialog();
            alert.showDialog(this, getIntent().getExtras().getString("title"),getIntent().getExtras().getString("body"),getIntent().getExtras().getString("data"));
        }
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdsHandling.getInstance().isShownInterstitial(MainActivity.this);
    }
    /**
     * Reports whether an active network is connected; with no active network the info is null and
     * the result is false. It does not check that the server can be reached.
     */
    private boolean isConnectedToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Shows songs saved in the database without inserting ads; a null list shows the error view,
     * while an empty but non-null list shows an empty adapter.
     */
    private void loadDownloadedData(){
        objectList = dbHelper.getAnthemsList();
        if(objectList != null) {
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            AnthemAdapterWithFBAds anthem_adapter = new AnthemAdapterWithFBAds(MainActivity.this,objectList);
            recyclerView.setAdapter(anthem_adapter);
        }else{
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The call runs asynchronously, and Retrofit on Android delivers both callbacks on the main
     * thread, so the views can be changed directly in them.
     */
    private void getDataFromServer() {
        anthomJSON.getData().enqueue(new Callback<AnthomsModel>() {
            @Override
            public void onResponse(Call<AnthomsModel> call, Response<AnthomsModel> response) {
                // The body is null when the server answers with a non-success status or the
                // response cannot be read, so this counts as an error.
                if (response.body() == null) {
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    return;
                }
                anthomsModelList = response.body().getAnthoms();
                // The songs are copied into a list of Object so that ads can be inserted between
                // them.
                objectList = new ArrayList<>();
                objectList.addAll(anthomsModelList);
                if(NUMBER_OF_ADS < 1) {
                    // One ad is requested per four songs, e.g. 40 songs give 10; with fewer than 4
                    // songs this stays 0, so the next response takes this branch again.
                    NUMBER_OF_ADS = objectList.size() / 4;
                    loadNativeAds();
                }else{
                    insertAdsInMenuItems();
                }
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<AnthomsModel> call, Throwable t) {
                // The error view stays visible until the user taps it to retry or pulls to
                // refresh.
                Log.d("TAG_ERR", "onFailure: "+t.getMessage());
                progressLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Sets a plain adapter straight away so the songs show while ads load; the listener then
     * replaces that adapter once the request succeeds or fails.
     */
    private void loadNativeAds() {
        final String placement_id = getResources().getString(R.string.facebook_native);
        // NUMBER_OF_ADS is only an upper bound; fewer unique ads may come back.
        final NativeAdsManager adLoader = new NativeAdsManager(this, placement_id, NUMBER_OF_ADS); // Max number of ads to request
        adLoader.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {

                // Only the unique ads the manager returned are taken, so mNativeAds can grow by
                // fewer than NUMBER_OF_ADS.
                for (int i = 0; i < adLoader.getUniqueNativeAdCount(); i++) {
                    NativeAd ad = adLoader.nextNativeAd();
                    mNativeAds.add(ad);
                }
                insertAdsInMenuItems();
            }

            @Override
            public void onAdError(AdError adError) {
                Log.d("TAG_ERR", "onAdError: NATIVE : "+adError.getErrorMessage());
                AnthemAdapterWithFBAds anthem_adapter=new AnthemAdapterWithFBAds(MainActivity.this,objectList);
                recyclerView.setAdapter(anthem_adapter);

            }
        });
        adLoader.loadAds();

        AnthemAdapterWithFBAds anthem_adapter=new AnthemAdapterWithFBAds(MainActivity.this,objectList);
        recyclerView.setAdapter(anthem_adapter);
    }

    /**
     * Changes objectList in place, so it relies on the caller having just built a fresh song list;
     * running it twice on one list would insert the ads twice.
     */
    private void insertAdsInMenuItems() {
        try {

            // With no ads loaded, the song list is shown as it is. This guard also keeps the
            // offset division from dividing by zero.
            if (mNativeAds.size() <= 0) {
                recyclerView.setAdapter(new AnthemAdapterWithFBAds(MainActivity.this, objectList));
                return;
            }

            // Ads are spread evenly through the song list. Example: 40 songs and 10 ads give an
            // offset of 40/10+2 = 6, so ads go in at indexes 1, 7, 13 and so on. Each insert
            // shifts the later items by one, and the +2 widens the gap to allow for that. An
            // index past the end puts the ad at the end.
            int offset = (objectList.size() / mNativeAds.size()) + 2;
            int index = 1;
            for (final NativeAd ad : mNativeAds)
            {
                objectList.add(Math.min(index, objectList.size()), ad);
                index = index + offset;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        AnthemAdapterWithFBAds anthem_adapter=new AnthemAdapterWithFBAds(MainActivity.this,objectList);
        recyclerView.setAdapter(anthem_adapter);
    }

    private void showPrivacyDialog() {
        FragmentManager fm = getSupportFragmentManager();
        privacyPolicy dialog = privacyPolicy.Companion.newInstance("www.google.com");
        dialog.show(fm, "frg_pp");
    }

    //for Marshmallow and above android devices to mange run time permissions
    private void checkAndRequestPermissions() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSON_READ_PHONE_STATE);
            return;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSON_READ_PHONE_STATE:
                if (grantResults.length > 0) {

                }

                break;
            default:
                break;
        }
    }
    /**
     * The adapter position is passed unchanged to the player screen under the key "Key_Position".
     */
    public void onSongClick(int position)
    {

        Intent i = new Intent(MainActivity.this, Playing_Activity.class);
        i.putExtra("Key_Position",position);
        startActivity(i);

    }
    /**
     * Returning true marks the tapped item as selected, and the drawer is closed after every item,
     * including an unknown id.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            case R.id.nav_rate:
                // The rating dialog cannot be cancelled by Back or an outside tap; only its exit
                // button closes it, and it stays open after a rating opens another app.
                final Dialog builder_star = new Dialog(this, R.style.LightDialogTheme);
                builder_star.setCancelable(false);
                builder_star.setTitle("Rate This Application");
                builder_star.setContentView(R.layout.feedback_app);
                RatingBar ratingBar_star=builder_star.findViewById(R.id.ratingBar);
                Button btn_rate=builder_star.findViewById(R.id.btn_exit_rate);
                btn_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder_star.dismiss();
                    }
                });

                ratingBar_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar_star, float rating, boolean fromUser) {

                        // low ratings go to e-mail feedback, high ones to the store page
                        if (ratingBar_star.getRating() <= 3)
                        {
                            String[] TO = {"feedback@mail.example"};

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Milli Naghmay:");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Your Sugesstion About this App:");
                            emailIntent.setType("message/rfc822");
                            // Restricting the intent to one mail package means nothing opens if
                            // that app is absent, because the resulting ActivityNotFoundException
                            // is caught and ignored.
                            emailIntent.setPackage("com.google.android.gm");
                            try
                            {
                                startActivity(emailIntent);
                            } catch (ActivityNotFoundException e)
                            {
                            }

                        } else
                        {
                            // The market scheme needs an installed store app; without one the
                            // exception is caught and the tap does nothing.
                            Uri uri = Uri.parse("market://details?id=" + "com.cynerix.songs");
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try
                            {
                                startActivity(myAppLinkToMarket);
                            } catch (ActivityNotFoundException e)
                            {
                            }
                        }
                    }
                });
                builder_star.show();
                break;
            case R.id.nav_share:
                Intent share_aty= new Intent();
                share_aty.setAction(Intent.ACTION_SEND);
                // The shared link is built from the runtime package name, so it follows the
                // installed app's id.
                share_aty.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+ getPackageName());
                share_aty.setType("text/plain");
                share_aty.putExtra(Intent.EXTRA_SUBJECT,"Try New Islamic App");
                startActivity(Intent.createChooser(share_aty, "Share via"));
                break;
            case R.id.nav_more:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                startActivity(intent);
                break;
            case R.id.nav_privacy:
                FragmentManager fm = getSupportFragmentManager();
                // Opens the same privacy policy fragment as showPrivacyDialog, under a different
                // tag.
                privacyPolicy.Companion.newInstance("www.google.com").show(fm, "frg_privacy_policy");
                break;
            case R.id.nav_exit:
                customDialog();
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else
            customDialog();
    }
    /**
     * Builds a new exit dialog on each call and loads a fresh native ad into it; the activity
     * finishes only through the Exit button, while Cancel, Back or an outside tap just close the
     * dialog.
     */
    public void customDialog()
    {
        final Dialog dialogExit = new Dialog(MainActivity.this, R.style.Theme_Dialog);
        dialogExit.setContentView(R.layout.dialog_submit);
        dialogExit.setCancelable(true);
        Button btn_cancel = dialogExit.findViewById(R.id.btn_cancel);
        Button btn_Exit = dialogExit.findViewById(R.id.btn_exit);
        NativeAdLayout nativeAdLayout = dialogExit.findViewById(R.id.adView);
        AdsHandling.getInstance().loadNativeAdExit(MainActivity.this,nativeAdLayout);
        dialogExit.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
            }
        });
        btn_Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
                finish();
            }
        });

        dialogExit.show();

    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        mDrawerToggle.onConfigurationChanged(config);
    }
}
