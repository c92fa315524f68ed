package com.melvonor.Planifut;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** Starts MainActivity under Robolectric and calls its plugins where the page's cordova.exec arrives. */
public final class CordovaExec {

    private CordovaExec() {}

    /** Launches the app and returns the plugin that config.xml registers under the service name. */
    public static CordovaPlugin plugin(String service) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the SystemWebView being the first child of the content view; any other layout
        // fails this cast.
        SystemWebView webView = (SystemWebView) content.getChildAt(0);
        return webView.getCordovaWebView().getPluginManager().getPlugin(service);
    }

    /** Calls the action and waits for the PluginResult that comes back from Cordova's thread pool. */
    public static PluginResult exec(CordovaPlugin plugin, String action, Object... args) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback store the result, and the latch makes
        // that write visible here before it is read.
        PluginResult[] result = new PluginResult[1];
        CallbackContext callback = new CallbackContext("callback", plugin.webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
                latch.countDown();
            }
        };
        // execute returns false for an action the plugin does not know, which fails here before
        // any waiting.
        assertTrue(plugin.execute(action, new JSONArray(Arrays.asList(args)), callback));
        // The ten-second bound makes a plugin that never replies fail the test instead of hanging
        // it.
        assertTrue("no PluginResult", latch.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
