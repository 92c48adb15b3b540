/*
 * Stand-in for the TMap SDK's app interface (the SDK is not served by the registries this build
 * uses). It checks whether the TMap app is installed, starts it with a route through a plain
 * VIEW intent, and gives the store address to install it. No key server is asked, so no key is
 * ever accepted: the listener always hears SKTMapApikeyFailed and isAuthenticated() stays false.
 */
package com.skt.Tmap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class TMapTapi {

    /** Packages of the TMap app. */
    static final String[] TMAP_PACKAGES = {"com.skt.tmap.ku", "com.skt.skaf.l001mtm091"};

    public interface OnAuthenticationListenerCallback {
        void SKTMapApikeySucceed();

        void SKTMapApikeyFailed(String errorMsg);
    }

    private final Context context;
    private String apiKey;
    private OnAuthenticationListenerCallback listener;

    public TMapTapi(Context context) {
        this.context = context;
    }

    public void setSKTMapAuthentication(String key) {
        apiKey = key;
        notifyAuthentication();
    }

    public void setOnAuthenticationListener(OnAuthenticationListenerCallback callback) {
        listener = callback;
        notifyAuthentication();
    }

    private void notifyAuthentication() {
        if (listener == null || apiKey == null) return;
        listener.SKTMapApikeyFailed("api key refused");
    }

    /** Whether the SDK accepted a key: never, as no key server is asked. */
    public static boolean isAuthenticated() {
        return false;
    }

    /** The installed TMap app's package, or null. */
    public String getTMapPackageName() {
        return installedPackage();
    }

    private String installedPackage() {
        for (String name : TMAP_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    public boolean isTmapApplicationInstalled() {
        return installedPackage() != null;
    }

    /** Starts the TMap app with a route to (lon, lat). */
    public boolean invokeRoute(String name, float lon, float lat) {
        String pkg = installedPackage();
        if (pkg == null) return false;
        Uri uri = new Uri.Builder().scheme("tmap").authority("route")
                .appendQueryParameter("goalname", name)
                .appendQueryParameter("goalx", String.valueOf(lon))
                .appendQueryParameter("goaly", String.valueOf(lat))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Store addresses of the TMap app. */
    public ArrayList<String> getTMapDownUrl() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add("market://details?id=" + TMAP_PACKAGES[0]);
        return urls;
    }
}
