/*
 * Main menu screen: it settles ad consent, loads an interstitial ad, asks for storage permissions
 * and sends each button to its screen or action. If consent was never recorded, the network is up
 * and the user is in the EEA, the ConsentSDK dialog runs first, and its callback records consent
 * in shared preferences before calling goToMain. Otherwise goToMain runs at once. goToMain loads
 * the ad and then requests permissions. The start and my-creation buttons show the ad when it has
 * loaded and open their screen once it closes, or open it at once. popuplayout sizes the buttons
 * against a 1080 by 1920 reference screen.
 */
package com.renrirex.musicvideomaster;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class PAL_MainActivity extends Activity {


    ImageView start, mycreation;
    ImageView btn_shareapp;

    ImageView btn_moreapp;
    ImageView btn_rateus, btn_privacy;
    InterstitialAd interstitialAd;
    LinearLayout lin;
    /**
     * turnPermiss checks and requests these two permissions together as one group.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE

    };
    /**
     * turnPermiss requests with code 1, not this value, and onRequestPermissionsResult tests for
     * both.
     */
    public static int MY_REQUEST_CODE = 14;
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pal_activity_main);


        initConsentSDK(this);
        // The stored flag is checked first and the network second, so the EEA location check runs
        // only when consent is missing and the device is online.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {

            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                    setPref();
                    // The dialog is reached through a static field of the SDK builder and is
                    // closed here, after consent is recorded.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });

        } else {

            // goToMain creates interstitialAd. In the consent branch that only happens after the
            // callback, so until then the buttons find it null and open their screens at once.
            goToMain();

        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btn_shareapp = findViewById(R.id.btn_shareapp);
        btn_moreapp = findViewById(R.id.btn_moreapp);

        btn_rateus = findViewById(R.id.btn_rateus);
        btn_privacy = findViewById(R.id.btn_privacypolicy);
        mycreation = findViewById(R.id.mycreation);
        start = findViewById(R.id.start_btn);
        lin = findViewById(R.id.lin);
        // This must follow the findViewById calls above, since popuplayout sets layout params on
        // those views.
        popuplayout();
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The null check covers the time before goToMain has created the ad. A loaded ad
                // is shown, and the screen opens only when it closes.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    // Both buttons share one ad object, so each tap sets a new listener. That way
                    // onAdClosed opens the screen of the button that was tapped.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(PAL_MainActivity.this, PAL_ThemeActivity.class);
                            startActivity(intent);
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(PAL_MainActivity.this, PAL_ThemeActivity.class);
                    startActivity(intent);
                }


            }
        });

        mycreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(PAL_MainActivity.this, PAL_View_ImageActivity.class);
                            startActivity(intent);
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(PAL_MainActivity.this, PAL_View_ImageActivity.class);
                    startActivity(intent);
                }
            }
        });
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(PAL_MainActivity.this, PAL_Priv_policy.class);
                startActivity(ii);
            }
        });
        btn_shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text holds a Play Store link built from this app's package name.
                share.putExtra(Intent.EXTRA_TEXT, "See " + getString(R.string.app_name) + " from -  https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, "Share Application"));
            }
        });
        btn_moreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more_app)));
                PAL_MainActivity.this.startActivity(intent2);
            }
        });
        btn_rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Uri uri;
                try {
                    // The market: scheme opens the Play Store app. If no app can handle it,
                    // ActivityNotFoundException leads to the web URL below.
                    uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent1);
                }
            }
        });

    }

    public void turnPermiss() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // are granted. Any denial asks for both again.
            if (checkPermission(PERMISSIONS, this) != 0) {
                requestPermissions(PERMISSIONS, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0) {
            }


        }


        if (requestCode == MY_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }


    }

    /**
     * Each result is 0 or -1, so the return value is minus the number of denied permissions: two
     * denied gives -2.
     */
    public static int checkPermission(String[] permissions, Context mContext) {
        int result_sum = 0;
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(mContext, permission);
            result_sum += result;
        }
        return result_sum;
    }

    void popuplayout() {


        // This one params object is shared by four buttons, so a change to it resizes all four. On
        // the reference screen each is 366 by 270 pixels.
        RelativeLayout.LayoutParams fabParams1 = new RelativeLayout.LayoutParams(
                366 * getResources().getDisplayMetrics().widthPixels / 1080,
                270 * getResources().getDisplayMetrics().heightPixels / 1920
        );


        fabParams1.addRule(RelativeLayout.CENTER_IN_PARENT);

        btn_shareapp.setLayoutParams(fabParams1);
        btn_moreapp.setLayoutParams(fabParams1);

        btn_privacy.setLayoutParams(fabParams1);

        btn_rateus.setLayoutParams(fabParams1);

        // start and mycreation share this 275-pixel square, which is 183 by 183 on a 720 by 1280
        // screen.
        RelativeLayout.LayoutParams fabParams = new RelativeLayout.LayoutParams(
                275 * getResources().getDisplayMetrics().widthPixels / 1080,
                275 * getResources().getDisplayMetrics().heightPixels / 1920
        );


        fabParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        start.setLayoutParams(fabParams);
        mycreation.setLayoutParams(fabParams);


        // The button container is 879 by 625 on the reference screen and is centred in its parent.
        RelativeLayout.LayoutParams fabParams2 = new RelativeLayout.LayoutParams(
                879 * getResources().getDisplayMetrics().widthPixels / 1080,
                625 * getResources().getDisplayMetrics().heightPixels / 1920
        );


        fabParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        lin.setLayoutParams(fabParams2);


    }


    /**
     * Each call replaces interstitialAd with a new ad. The buttons act on whichever object is
     * current when tapped.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

    private void initConsentSDK(Context context) {

        // The builder takes the privacy policy link and publisher id from string resources.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.publisher_id))
                .build();


    }

    /**
     * The ad load starts before the permission request, so it does not wait on the user's answer.
     */
    private void goToMain() {

        loadInterstitial();
        turnPermiss();

    }


    void setPref() {
        // "consentpreff" and "isDone" must match in setPref and isConsentDone.
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // The default of false keeps the consent flow eligible until setPref has stored true.
        return preferences.getBoolean("isDone", false);

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, and the check gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
