/*
 * Robolectric tests of the home screen: the storage permission request, the intent each button
 * starts, the rate-us fallback when no store app resolves, the locale-dependent consent dialog and
 * the privacy page. start() takes PAL_MainActivity through its full start-up lifecycle, and tap()
 * clicks a view and returns the intent that click started.
 */
package com.renrirex.musicvideomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private PAL_MainActivity start() {
        return Robolectric.buildActivity(PAL_MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap sees only what that click
     * started, or null if it started nothing.
     */
    private Intent tap(PAL_MainActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeOpensAndAsksForBothStoragePermissions() {
        PAL_MainActivity home = start();
        // Compared as lists, so the two permissions must be requested together and in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // With the default locale no consent dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachButtonReachesItsScreenOrIntent() {
        PAL_MainActivity home = start();
        assertEquals(PAL_ThemeActivity.class.getName(), tap(home, R.id.start_btn).getComponent().getClassName());
        assertEquals(PAL_View_ImageActivity.class.getName(), tap(home, R.id.mycreation).getComponent().getClassName());
        assertEquals(PAL_Priv_policy.class.getName(), tap(home, R.id.btn_privacypolicy).getComponent().getClassName());

        Intent share = tap(home, R.id.btn_shareapp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.renrirex.musicvideomaster"));

        Intent more = tap(home, R.id.btn_moreapp);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(home.getString(R.string.more_app), more.getDataString());

        // Robolectric does not check by default that an intent resolves, so the market: link is
        // recorded as started.
        assertEquals("market://details?id=com.renrirex.musicvideomaster", tap(home, R.id.btn_rateus).getDataString());
    }

    @Test
    public void rateUsFallsBackToTheWebLinkWithoutAStore() {
        PAL_MainActivity home = start();
        // With activity checking on, starting an intent that no activity handles throws. Only an
        // http browser is registered here, so the market: link cannot resolve and the screen falls
        // back to the web address.
        shadowOf(home.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Main"));
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "browser.Main"), web);
        assertEquals("http://play.google.com/store/apps/details?id=com.renrirex.musicvideomaster",
                tap(home, R.id.btn_rateus).getDataString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentIsAskedOnceInsideTheEea() {
        PAL_MainActivity home = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(home).getLastRequestedPermission());
        // Before the answer there is no ad yet, so both buttons open their screens at once.
        assertEquals(PAL_ThemeActivity.class.getName(), tap(home, R.id.start_btn).getComponent().getClassName());
        assertEquals(PAL_View_ImageActivity.class.getName(), tap(home, R.id.mycreation).getComponent().getClassName());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The answer is stored as isDone in the consentpreff preferences, which is what stops the
        // dialog on the next start.
        assertTrue(home.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
        assertTrue(shadowOf(home).getLastRequestedPermission() != null);

        // Clears the recorded dialogs so that a null below means the second start showed none.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void consentIsNotAskedOutsideTheEea() {
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void privacyScreenLoadsThePolicyPage() {
        PAL_Priv_policy policy = Robolectric.buildActivity(PAL_Priv_policy.class).setup().get();
        // webView is package-private, reachable because the test shares its package.
        assertEquals(policy.getString(R.string.privacy_link), shadowOf(policy.webView).getLastLoadedUrl());
    }
}
