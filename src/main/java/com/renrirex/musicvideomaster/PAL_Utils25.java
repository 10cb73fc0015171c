package com.renrirex.musicvideomaster;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PAL_Utils25 {

    /**
     * Reports a connection only for an active, connected network, as PAL_MainActivity does.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null with no network at all, hence the check before
        // isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
