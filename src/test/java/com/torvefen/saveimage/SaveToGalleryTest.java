/*
 * Drives the SaveToGallery plugin's saveImage action through CordovaExec, the same way a page's
 * cordova.exec call would reach it. Each test relaunches the app, then checks the PluginResult and
 * what reached storage. At the default API level that means the MediaStore insert and update
 * statements recorded by Robolectric's ContentResolver shadow. With SDK_INT forced to 28 it means
 * a real file and a media-scan request. Path-escaping names, malformed Base64 and unknown actions
 * are checked for refusal.
 */
package com.torvefen.saveimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.melvonor.Planifut.CordovaExec;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Set;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveToGalleryTest {

    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1};
    /**
     * The page sends a data URL: a MIME prefix, then the Base64 of IMAGE with NO_WRAP, so there
     * are no line breaks. The round-trip assertions compare the stored bytes with IMAGE, so the
     * plugin must decode only the payload.
     */
    private static final String DATA_URL = "data:image/png;base64," + Base64.encodeToString(IMAGE, Base64.NO_WRAP);
    /**
     * PluginResult.getStatus returns an int, so the expected statuses are kept as enum ordinals
     * for assertEquals.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private CordovaPlugin plugin;

    @Before
    public void startApp() {
        // Runs before every test, so each test gets a fresh activity and plugin instance.
        plugin = CordovaExec.plugin("SaveToGallery");
    }

    @Test
    public void savesTheImageThroughMediaStore() throws Exception {
        PluginResult result = CordovaExec.exec(plugin, "saveImage", DATA_URL, "plan.png");

        assertEquals(OK, result.getStatus());
        assertTrue(result.getStrMessage().startsWith("content://media/"));
        ContentResolver resolver = plugin.cordova.getActivity().getContentResolver();
        ContentValues inserted = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("plan.png", inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("Pictures/Planifut", inserted.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The row is inserted with IS_PENDING set to 1, which keeps it hidden while the bytes are
        // written. The update below clears the flag to 0 to publish it.
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        ContentValues updated = shadowOf(resolver).getUpdateStatements().get(0).getContentValues();
        assertEquals(0, (int) updated.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        try (InputStream in = resolver.openInputStream(Uri.parse(result.getStrMessage()))) {
            assertArrayEquals(IMAGE, in.readAllBytes());
        }
    }

    @Test
    public void belowApi29WritesInsidePicturesPlanifutAndScansTheFile() throws Exception {
        // Forcing SDK_INT to 28 sends the plugin down its file-path branch instead of MediaStore,
        // so the result is an absolute path rather than a content URI.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(pictures, "Planifut/plan.png");

        PluginResult result = CordovaExec.exec(plugin, "saveImage", DATA_URL, "plan.png");

        assertEquals(OK, result.getStatus());
        assertEquals(file.getAbsolutePath(), result.getStrMessage());
        assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));

        // A name containing "../" must be refused. Checking that x.jpg is absent from Pictures
        // shows that nothing escaped the Planifut folder.
        result = CordovaExec.exec(plugin, "saveImage", DATA_URL, "../x.jpg");

        assertEquals(ERROR, result.getStatus());
        assertEquals("Nombre de archivo no válido", result.getStrMessage());
        assertFalse(new File(pictures, "x.jpg").exists());
        // Only the first file was handed to the media scanner, which shows the refused call
        // scanned nothing.
        assertEquals(Set.of(file.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void malformedBase64AndUnknownActionsAreRefused() throws Exception {
        assertEquals(ERROR, CordovaExec.exec(plugin, "saveImage", "@@not base64@@", "x.jpg").getStatus());
        // Returning false tells Cordova the action is unknown. A null callback is enough here
        // because the call returns before sending any result.
        assertFalse(plugin.execute("saveVideo", new JSONArray(), null));
    }
}
