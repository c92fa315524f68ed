package com.melvonor.Planifut;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** The app's only activity: Cordova reads res/xml/config.xml, then this loads its launch URL. */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launchUrl is filled in by super.onCreate from config.xml, so this call must come after
        // it.
        loadUrl(launchUrl);
    }
}
