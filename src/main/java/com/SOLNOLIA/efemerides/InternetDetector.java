package com.SOLNOLIA.efemerides;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells MainActivity whether the phone has a network connection.
 */
public class InternetDetector {
    private Context context;

    public InternetDetector(Context context) {
        this.context = context;
    }

    //verdadero solo si hay una red conectada
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
