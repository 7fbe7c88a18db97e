/*
 * Drives MainActivity and KrisarActivity under Robolectric against the stubbed ad and database
 * classes, checking the full-screen page, store links built from stored settings, orientation
 * toggling, the exit dialog, banner and interstitial rotation, the pause notification and the
 * feedback form. Each test starts from a freshly set-up MainActivity. The clock only moves inside
 * idle, so ad timers and database callbacks, which the stubs post to the main looper, run only
 * there. Ad checks read what the stubs expose: the banner placeholder's text, and the ShadowLog
 * lines that start with interstitial.
 */
package com.obletor.versimobilelegend;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Kept so tests can pause, resume or recreate the activity; after recreate, main must be
     * re-read from it, because the old instance is destroyed.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void launch() {
        // setup() runs create, start, post-create, resume and visible, so every test begins with
        // the activity already resumed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that comes due,
        // including delayed tasks posted while it runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // idle(0) runs whatever the click posted, such as database or interstitial callbacks,
        // without moving the clock.
        idle(0);
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    private String opened() {
        // Pops the next started intent and returns its URI; if nothing was started since the last
        // call, this throws NullPointerException.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    private String banner() {
        // Reads the first child of llId, which is the AdView stub; once loaded, its text is "Ad: "
        // plus its unit id.
        return ((TextView) ((LinearLayout) main.findViewById(R.id.llId)).getChildAt(0)).getText().toString();
    }

    private List<String> interstitials() {
        List<String> shown = new ArrayList<>();
        // ShadowLog keeps every log line of the test. InterstitialAd.show writes "interstitial"
        // plus a unit id, and StartAppAd.showAd writes the bare word, so both ad networks are
        // counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("interstitial")) shown.add(item.msg);
        }
        return shown;
    }

    @Test
    public void launchShowsPageFullScreenAndRecreateRestoresIt() {
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WebView webView = main.findViewById(R.id.wv);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        LinearLayout oldBanner = main.findViewById(R.id.llId);
        // After recreate, the old banner must be emptied and the new WebView must have had no
        // loadUrl call, so the page has to come back from saved state. idle(5000) reaches the time
        // the first banner appears.
        controller.recreate();
        idle(5000);
        assertEquals(0, oldBanner.getChildCount());
        assertNull(shadowOf((WebView) controller.get().findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void linksFollowTheStoredSettings() {
        // The paths hold no dots because the database stub, like the real client, rejects '.';
        // this is why the package is written as comobletorversimobilelegend.
        FirebaseDatabase.getInstance().getReference("devId").setValue("Obletor");
        FirebaseDatabase.getInstance().getReference("listApps/comobletorversimobilelegend/packageName").setValue("com.example.app");
        // Delivers the posted onDataChange callbacks, so any listener the activity registered has
        // the values before the taps.
        idle(0);
        tap(R.id.btnOtherApps);
        assertEquals("https://play.google.com/store/apps/developer?id=Obletor", opened());
        tap(R.id.btnRates);
        assertEquals("market://details?id=com.example.app", opened());
    }

    @Test
    public void fullTurnsLandscapeAndBackOnlyReturnsToPortrait() {
        tap(R.id.btnFull);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // Landscape must survive recreate. The new instance still handles back by returning to
        // portrait, and it shows no exit dialog.
        main = controller.recreate().get();
        main.onBackPressed();
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void requestOpensFeedbackForm() {
        tap(R.id.btnRequest);
        assertEquals(KrisarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksToExitAndYesStopsEverything() {
        main.onBackPressed();
        // The negative button keeps the activity and the positive button finishes it.
        press(Dialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        idle(10000);
        // The log count taken 10 s after exit must not grow over the next 200 s, so no banner or
        // interstitial timer is left running.
        int logs = ShadowLog.getLogs().size();
        idle(200000);
        assertEquals(logs, ShadowLog.getLogs().size());
    }

    @Test
    public void bannerRotatesAccountsEvenAfterAnInterstitial() {
        // Counting from launch, the banner shows unit 1 at 5 s and unit 2 at 35 s, so banners
        // change every 30 s and go through units 1, 2, 3, 1.
        idle(5000);
        assertEquals("Ad: ADMOB_BANNER_UNIT_ID_1", banner());
        idle(30000);
        assertEquals("Ad: ADMOB_BANNER_UNIT_ID_2", banner());
        // the 45 s auto-show clears the handler, then the banner starts again
        idle(15000);
        assertEquals("[interstitial ADMOB_INTERSTITIAL_UNIT_ID_1]", interstitials().toString());
        // At 50 s the restarted banner shows unit 3, not unit 1, so the interstitial restart does
        // not reset the account index.
        assertEquals("Ad: ADMOB_BANNER_UNIT_ID_3", banner());
        idle(30000);
        assertEquals("Ad: ADMOB_BANNER_UNIT_ID_1", banner());
    }

    @Test
    public void interstitialsAlternateNetworksAndRotateAccounts() {
        // Each tap on btnRates shows one interstitial, and the taps alternate AdMob and StartApp.
        // The AdMob units go 1, 3, 2 because the index advances on every tap modulo 3: the taps
        // use indexes 0, 1, 2, 0, 1, and the StartApp turns still use up an index.
        for (int i = 0; i < 5; i++) tap(R.id.btnRates);
        assertEquals("[interstitial ADMOB_INTERSTITIAL_UNIT_ID_1, interstitial, interstitial ADMOB_INTERSTITIAL_UNIT_ID_3,"
                + " interstitial, interstitial ADMOB_INTERSTITIAL_UNIT_ID_2]", interstitials().toString());
    }

    @Test
    public void pauseNotifiesAndResumeClears() {
        NotificationManager manager = main.getApplicationContext().getSystemService(NotificationManager.class);
        // Pause must post exactly one notification, and resume must cancel it.
        controller.pause();
        assertEquals(1, shadowOf(manager).size());
        controller.resume();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void feedbackNeedsAMessageThenIsStoredAndThanked() throws Exception {
        // setupActivity brings the form up to resume on its own, separate from the MainActivity
        // built in launch.
        KrisarActivity krisar = Robolectric.setupActivity(KrisarActivity.class);
        EditText message = krisar.findViewById(R.id.vv);
        View send = krisar.findViewById(R.id.kirim);
        send.performClick();
        assertEquals("Required", message.getError());
        assertTrue(send.isEnabled());
        message.setText("Nice app");
        ((EditText) krisar.findViewById(R.id.wa)).setText("0812.34");
        send.performClick();
        assertFalse(send.isEnabled());
        assertEquals(View.GONE, krisar.findViewById(R.id.form).getVisibility());
        assertEquals(View.VISIBLE, krisar.findViewById(R.id.loading).getVisibility());
        // The record key joins the digits-only phone, Build.BRAND with SDK_INT, the package
        // without dots, and the private timestamp field, which is read here by reflection.
        Field stamp = KrisarActivity.class.getDeclaredField("timestamp");
        stamp.setAccessible(true);
        final String[] stored = new String[1];
        FirebaseDatabase.getInstance().getReference("krisar/081234-" + Build.BRAND + Build.VERSION.SDK_INT
                + "-comobletorversimobilelegend-" + stamp.get(krisar)).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                stored[0] = dataSnapshot.getValue(String.class);
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Three seconds cover the form's save and the posted database callback; after that, a
        // thank-you dialog must be showing for press to click.
        idle(3000);
        assertEquals("Nice app", stored[0]);
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(krisar.isFinishing());
    }

    @Test
    public void cancelOrBackAfterSendingClosesFeedbackForm() {
        KrisarActivity krisar = Robolectric.setupActivity(KrisarActivity.class);
        // Cancel finishes the form at once, with nothing sent.
        krisar.findViewById(R.id.batal).performClick();
        assertTrue(krisar.isFinishing());
        ActivityController<KrisarActivity> form = Robolectric.buildActivity(KrisarActivity.class).setup();
        ((EditText) form.get().findViewById(R.id.vv)).setText("Nice app");
        form.get().findViewById(R.id.kirim).performClick();
        // The form is destroyed before the 3 s pass, and no thank-you dialog may appear afterwards
        // for the destroyed activity.
        form.pause().stop().destroy();
        idle(3000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
