/*
 * Shows a bundled HTML page in a WebView with four buttons: landscape mode, the feedback screen, a
 * developer page and a rating page in the Play Store. The two store links use devId and
 * packageName, which Firebase listeners replace whenever their nodes exist. Ads run through one
 * shared handler. A banner reloads every 30 s while cycling through three AdMob id sets. An
 * interstitial is shown automatically 45 s after it loads, and when it fails or closes the code
 * moves to the next id set and loads again. When no AdMob ad is ready, a StartApp ad is shown
 * instead. Setting stop to "ya" halts this cycling. A notification is posted on each pause and
 * cancelled on resume.
 */
package com.obletor.versimobilelegend;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    private AppCompatButton btnFull, btnRequest, btnOtherApps, btnRates;
    /**
     * These defaults are used in the store links until the Firebase values arrive.
     */
    String packageName, devId;
    private WebView webView;
    private Handler handler;
    /**
     * isFull records the forced landscape mode and survives recreation through the saved state.
     * isAdmob alternates the interstitial source. Showing an AdMob ad sets it false, so the next
     * showInterstitial call takes the StartApp branch, which sets it back to true.
     */
    private boolean isFull = false, isAdmob = true;
    private LinearLayout llBanner;
    /**
     * Stays "tidak" while running; exit or onDestroy sets "ya", which turns rotateAccount, startapp
     * and the banner repost into no-ops.
     */
    private String stop = "tidak";
    /**
     * uBan indexes the banner ids and uInt the interstitial ids, each independently; both wrap at
     * idApp.length, so all three arrays must stay the same length.
     */
    private int uBan = 0, uInt = 0;
    /**
     * The arrays are parallel: index i pairs idApp[i] with idBan[i] and idInt[i].
     */
    private String[] idApp = {"ADMOB_APP_ID_1", "ADMOB_APP_ID_2", "ADMOB_APP_ID_3"};
    private String[] idBan = {"ADMOB_BANNER_UNIT_ID_1", "ADMOB_BANNER_UNIT_ID_2", "ADMOB_BANNER_UNIT_ID_3"};
    private String[] idInt = {"ADMOB_INTERSTITIAL_UNIT_ID_1", "ADMOB_INTERSTITIAL_UNIT_ID_2", "ADMOB_INTERSTITIAL_UNIT_ID_3"};
    /**
     * This field stays null until the first onPause assigns it; exit checks for null, and onResume
     * relies on its catch.
     */
    NotificationManagerCompat notificationManager;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        StartAppSDK.init(this, "STARTAPP_APP_ID", false);
        StartAppAd.showSplash(this, savedInstanceState);
        packageName = getPackageName();
        // This is the default until the "devId" listener fires; the listener then overwrites it on
        // every change while the node exists.
        devId = "Sample Studio";
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("devId")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) devId = dataSnapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.i("Error", databaseError.getMessage());
                    }
                });
        // The path is listApps/<package without dots>/packageName, for example
        // listApps/comobletorversimobilelegend/packageName; if that node is missing, the real
        // package name stays in use.
        database.getReference("listApps").child(getPackageName().replace(".", "")).child("packageName")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) packageName = dataSnapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.i("Error", databaseError.getMessage());
                    }
                });
        llBanner = findViewById(R.id.llId);
        // The handler must exist before loadBanner and newInterstitialAd, because both post to it.
        handler = new Handler();
        loadBanner();
        // newInterstitialAd assigns the field itself, and the ad only starts loading once
        // loadInterstitial runs next.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
        webView = findViewById(R.id.wv);
        btnFull = findViewById(R.id.btnFull);
        btnRequest = findViewById(R.id.btnRequest);
        btnOtherApps = findViewById(R.id.btnOtherApps);
        btnRates = findViewById(R.id.btnRates);
        btnFull.setOnClickListener(this);
        btnRequest.setOnClickListener(this);
        btnOtherApps.setOnClickListener(this);
        btnRates.setOnClickListener(this);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With saved state, the page and the landscape flag are restored instead of reloading
        // index.html.
        if (savedInstanceState != null) {
            isFull = savedInstanceState.getBoolean("isFull");
            webView.restoreState(savedInstanceState);
        } else webView.loadUrl("file:///android_asset/index.html");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFull", isFull);
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // In landscape mode, Back only returns to portrait; the exit dialog appears on the next
        // press.
        if (isFull) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isFull = false;
        } else exit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFull:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isFull = true;
                break;
            case R.id.btnRequest:
                startActivity(new Intent(this, KrisarActivity.class));
                break;
            case R.id.btnOtherApps:
                showInterstitial();
                // The interstitial call comes first; because showing is asynchronous, the store
                // page and the ad can open together.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + devId)));
                break;
            case R.id.btnRates:
                showInterstitial();
                // The market scheme needs a store app to handle it; without one,
                // ActivityNotFoundException falls back to the web page for the same package.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                break;
        }
    }

    public void exit() {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exit)
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // stop is set only after this call, so its fallback branch still shows a
                        // StartApp ad and rotates the account once more.
                        showInterstitial();
                        if (notificationManager != null) {
                            notificationManager.cancelAll();
                        }
                        webView.reload();
                        stop = "ya";
                        finish();
                    }
                })
                .setNeutralButton("Minimize", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Minimizing keeps the activity alive, so the banner and interstitial
                        // loops on the handler keep running.
                        moveTaskToBack(true);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Initializes MobileAds with idApp[uInt] and builds an interstitial for idInt[uInt]. Its
     * listener drives the cycle: after a load it shows the ad 45 s later, after a failure it
     * rotates 3 s later, and after the ad closes it rotates at once.
     */
    private InterstitialAd newInterstitialAd() {
        MobileAds.initialize(this, idApp[uInt]);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(idInt[uInt]);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Each successful load adds its own 45 s post; showInterstitial removes all of
                // them when it clears the handler.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showInterstitial();
                    }
                }, 45000);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure retries with the next id set, so failures repeat through indexes 0, 1,
                // 2, 0 every 3 s until stop changes.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rotateAccount();
                    }
                }, 3000);
            }

            @Override
            public void onAdClosed() {
                rotateAccount();
            }
        });
        return mInterstitialAd;
    }

    /**
     * The AdMob ad is shown only if it exists, has loaded and isAdmob is true. Otherwise the
     * StartApp ad is shown and the next id set is loaded.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && isAdmob) {
            // This clears every pending post on handler, including the 45 s auto-show and the 30 s
            // banner loop, which starts again here.
            handler.removeCallbacksAndMessages(null);
            // Clearing the handler also removed the banner loop, so it restarts here, with a 5 s
            // first delay.
            loadBanner();
            mInterstitialAd.show();
            isAdmob = false;
        } else {
            isAdmob = true;
            startapp();
            rotateAccount();
        }
    }

    private void loadInterstitial() {
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Rotates to the next ad account and loads a fresh interstitial
    private void rotateAccount() {
        // The counter is advanced only while running. Starting from 2 it becomes 3, which equals
        // the array length, so it resets to 0.
        if (stop.equals("tidak")) {
            uInt++;
            if (uInt == idApp.length) uInt = 0;
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
        }
    }

    private void startapp() {
        if (stop.equals("tidak")) {
            StartAppAd.showAd(this);
        }
    }

    /**
     * Runs first after 5 s and then every 30 s while stop is "tidak". Each run destroys the
     * previous AdView before removing it. The cast assumes llBanner only ever holds the AdView
     * added here.
     */
    private void loadBanner() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (llBanner.getChildCount() > 0) ((AdView) llBanner.getChildAt(0)).destroy();
                llBanner.removeAllViews();
                MobileAds.initialize(MainActivity.this, idApp[uBan]);
                AdView adView = new AdView(MainActivity.this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(idBan[uBan]);
                adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                llBanner.addView(adView);
                // The banner index wraps the same way, giving the sequence 0, 1, 2, 0 across runs.
                uBan++;
                if (uBan == idApp.length) {
                    uBan = 0;
                }
                // Here "this" is the Runnable, so the run reposts itself.
                if (stop.equals("tidak")) handler.postDelayed(this, 30000);
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting stop first makes a run already in progress skip its repost, and the line below
        // clears anything pending.
        stop = "ya";
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Before the first onPause the manager is null, and the resulting exception is
            // swallowed.
            notificationManager.cancelAll();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A fixed id means each pause replaces the same notification instead of adding another.
        final int notificationId = 1;
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_star)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_star))
                        .setContentTitle(getResources().getString(R.string.title))
                        .setContentText(getResources().getString(R.string.subTitle))
                        .setSubText(getResources().getString(R.string.devID))
                        .setAutoCancel(true);
        // Kept in the field so onResume and exit can cancel what was posted here.
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(notificationId, builder.build());
    }
}
