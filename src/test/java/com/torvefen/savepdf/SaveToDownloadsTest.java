/*
 * Drives the SaveToDownloads plugin's savePdf action through CordovaExec and checks both storage
 * branches. At the default API level it checks the MediaStore Downloads row, and with SDK_INT
 * forced to 28 it checks a real file under Download/Planifut. Most assertions target file-name
 * cleaning: ':' and '/' become '_', leading dots are dropped, a missing name falls back to
 * "documento", and ".pdf" is appended unless the name already ends in it in any letter case. It
 * also covers refusal of blank data, malformed Base64 and unknown actions.
 */
package com.torvefen.savepdf;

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

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveToDownloadsTest {

    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();
    private static final String DATA_URL = "data:application/pdf;base64," + Base64.encodeToString(PDF, Base64.NO_WRAP);
    private static final int OK = PluginResult.Status.OK.ordinal();

    private CordovaPlugin plugin;
    /**
     * Kept from the activity so shadowOf can read back every insert and update the plugin made
     * during the test.
     */
    private ContentResolver resolver;

    @Before
    public void startApp() {
        plugin = CordovaExec.plugin("SaveToDownloads");
        resolver = plugin.cordova.getActivity().getContentResolver();
    }

    /**
     * Insert statements are recorded in call order, so index n is the row created by the nth
     * savePdf call in the current test.
     */
    private ContentValues inserted(int index) {
        return shadowOf(resolver).getInsertStatements().get(index).getContentValues();
    }

    @Test
    public void savesThePdfThroughMediaStoreUnderItsCleanedName() throws Exception {
        // Traced: "Informe: marzo/2026" has ':' and '/' each replaced by '_' and the space kept,
        // giving "Informe_ marzo_2026". It has no .pdf ending, so ".pdf" is appended.
        PluginResult result = CordovaExec.exec(plugin, "savePdf", DATA_URL, "Informe: marzo/2026");

        assertEquals(OK, result.getStatus());
        assertTrue(result.getStrMessage().startsWith("content://media/"));
        assertEquals("Informe_ marzo_2026.pdf", inserted(0).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("application/pdf", inserted(0).getAsString(MediaStore.Downloads.MIME_TYPE));
        assertEquals("Download/Planifut", inserted(0).getAsString(MediaStore.Downloads.RELATIVE_PATH));
        ContentValues updated = shadowOf(resolver).getUpdateStatements().get(0).getContentValues();
        // The update clears IS_PENDING to 0, which publishes the download once its bytes are
        // written.
        assertEquals(0, (int) updated.getAsInteger(MediaStore.Downloads.IS_PENDING));
        try (InputStream in = resolver.openInputStream(Uri.parse(result.getStrMessage()))) {
            assertArrayEquals(PDF, in.readAllBytes());
        }
    }

    @Test
    public void namesFallBackDropLeadingDotsAndKeepTheirPdfExtension() throws Exception {
        // Passing no file-name argument exercises the fallback name, which becomes "documento.pdf"
        // below.
        CordovaExec.exec(plugin, "savePdf", DATA_URL);
        CordovaExec.exec(plugin, "savePdf", DATA_URL, "..informe");
        CordovaExec.exec(plugin, "savePdf", DATA_URL, "Acta.PDF");

        assertEquals("documento.pdf", inserted(0).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("informe.pdf", inserted(1).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        // "Acta.PDF" is kept as-is, not turned into "Acta.PDF.pdf", because the extension check
        // ignores letter case.
        assertEquals("Acta.PDF", inserted(2).getAsString(MediaStore.Downloads.DISPLAY_NAME));
    }

    @Test
    public void belowApi29WritesInsideDownloadPlanifut() throws Exception {
        // SDK_INT 28 selects the direct-file branch. The same cleaned name must appear inside
        // Download/Planifut, and the result is the file's absolute path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloads, "Planifut/Informe_ marzo_2026.pdf");

        PluginResult result = CordovaExec.exec(plugin, "savePdf", DATA_URL, "Informe: marzo/2026");

        assertEquals(OK, result.getStatus());
        assertEquals(file.getAbsolutePath(), result.getStrMessage());
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void blankOrMalformedDataAndUnknownActionsAreRefused() throws Exception {
        // Whitespace-only data and undecodable Base64 fail with different messages, so the page
        // can tell an empty payload from a corrupt one.
        assertEquals("No hay datos para guardar", CordovaExec.exec(plugin, "savePdf", "  ", "x").getStrMessage());
        assertEquals("El PDF recibido no es válido",
                CordovaExec.exec(plugin, "savePdf", "@@not base64@@", "x").getStrMessage());
        assertFalse(plugin.execute("saveDoc", new JSONArray(), null));
    }
}
