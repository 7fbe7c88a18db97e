/*
 * Collects a feedback message and an optional contact value, then writes the message to Firebase
 * Realtime Database under a single key. An AdMob interstitial starts loading in onCreate and is
 * shown on a send tap only if it has loaded by then. After a send, the form is hidden and the send
 * button is disabled. After a 3 s delay on the shared handler, a dialog that cannot be cancelled
 * appears, and its OK button finishes the activity. onDestroy clears that handler so a pending
 * dialog is dropped.
 */
package com.obletor.versimobilelegend;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class KrisarActivity extends AppCompatActivity {
    private String idApp = "ADMOB_APP_ID";
    private String idInt = "ADMOB_INTERSTITIAL_UNIT_ID";
    private InterstitialAd mInterstitialAd;
    private LinearLayout form, loading;
    private AppCompatEditText etMessage, etWhatsApp;
    /**
     * Carries only the delayed confirmation dialog, so onDestroy can clear everything on it.
     */
    private Handler handler = new Handler();
    /**
     * Computed once when the activity object is built, so every key this instance writes carries
     * the same value: two digits each for year, month, day, hour, minute and second, joined by an
     * underscore.
     */
    @SuppressLint("SimpleDateFormat")
    private String timestamp = new SimpleDateFormat("yyMMdd_HHmmss").format(Calendar.getInstance().getTime());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_krisar);
        // A touch outside the window does not close the activity, so only Cancel or the dialog's
        // OK ends it.
        setFinishOnTouchOutside(false);
        // Loading is asynchronous; the send handler checks isLoaded at tap time rather than
        // waiting here.
        MobileAds.initialize(this, idApp);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(idInt);
        mInterstitialAd.loadAd(adRequest);
        loading = findViewById(R.id.loading);
        form = findViewById(R.id.form);
        etMessage = findViewById(R.id.vv);
        etWhatsApp = findViewById(R.id.wa);
        findViewById(R.id.batal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.kirim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad is shown before validation, so it can appear even when the message turns
                // out to be empty.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Only the message is required; an empty contact field still sends, and the key
                // then begins with "-".
                if (TextUtils.isEmpty(etMessage.getText())) {
                    etMessage.setError("Required");
                } else kirim(Build.BRAND + Build.VERSION.SDK_INT,
                        getPackageName().replace(".", ""), etWhatsApp.getText().toString(), etMessage.getText().toString());
            }
        });
    }

    private void kirim(String device, String appKey, String whatsApp, String message) {
        // The send button is disabled here, so a second tap cannot start another write.
        loading.setVisibility(View.VISIBLE);
        form.setVisibility(View.GONE);
        findViewById(R.id.kirim).setEnabled(false);
        // Each feedback entry is stored under a key built from contact, device, app and timestamp
        FirebaseDatabase.getInstance().getReference("krisar/" + whatsApp.replaceAll("[.#$\\[\\]/]", "") + "-" + device + "-" + appKey + "-" + timestamp).setValue(message);
        // Calls the no-argument overload, which only schedules the confirmation dialog, so its
        // timing does not depend on the write finishing.
        kirim();
    }

    /**
     * Posts the confirmation dialog 3000 ms later; because setCancelable is false, back presses
     * are ignored and only OK, which calls finish, closes it.
     */
    public void kirim() {
        handler.postDelayed(new Runnable() {
            public void run() {
                new AlertDialog.Builder(KrisarActivity.this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.pesan_krisar)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a dialog still waiting in the 3 s delay, so it is not shown after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
