/*
 * Decodes a Base64 image sent from JavaScript and writes it into the public Pictures/Planifut
 * folder, then returns its location through the Cordova callback. execute accepts only the
 * "saveImage" action and queues saveImage on Cordova's thread pool. saveImage strips any data-URL
 * prefix, decodes the bytes, and picks the MediaStore path on API 29+ or a direct file write on
 * older versions. Each path reports its outcome through the callback.
 */
package com.torvefen.saveimage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SaveToGallery extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("saveImage".equals(action)) {
            // getString throws JSONException when an argument is missing, which leaves execute
            // before any work is queued.
            final String base64Data = args.getString(0);
            final String fileName   = args.getString(1);
            // Decoding and disk I/O run off the WebView thread, so true is returned at once and
            // the result arrives later through callbackContext.
            cordova.getThreadPool().execute(() -> saveImage(base64Data, fileName, callbackContext));
            return true;
        }
        // Returning false tells Cordova the action is not handled here.
        return false;
    }

    private void saveImage(String base64Data, String fileName, CallbackContext callbackContext) {
        try {
            // For "data:image/png;base64,iVBOR..." only the text after the first comma,
            // "iVBOR...", is kept; plain Base64 without a comma passes through unchanged.
            String base64 = base64Data.contains(",") ? base64Data.substring(base64Data.indexOf(",") + 1) : base64Data;
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
            // reports with its message.
            byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStore(decodedBytes, fileName, callbackContext);
            } else {
                saveViaFileSystem(decodedBytes, fileName, callbackContext);
            }
        } catch (Exception e) {
            // The helpers catch their own exceptions, so this mainly reports decode failures.
            callbackContext.error(e.getMessage());
        }
    }

    /** Android 10+ (API 29+): MediaStore */
    private void saveViaMediaStore(byte[] bytes, String fileName, CallbackContext callbackContext) {
        // Declared outside the try so the catch can delete a row that was inserted before a failure.
        Uri uri = null;
        try {
            ContentResolver resolver = cordova.getActivity().getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // The MIME type follows the name's image extension, such as .png, and is JPEG otherwise.
            String mimeType = URLConnection.guessContentTypeFromName(fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE,
                    mimeType != null && mimeType.startsWith("image/") ? mimeType : "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/Planifut");
            // While IS_PENDING is 1, other apps do not see the item, so a half-written image is
            // never shown.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            if (uri == null) {
                callbackContext.error("No se pudo insertar en MediaStore");
                return;
            }

            OutputStream outputStream = resolver.openOutputStream(uri);
            if (outputStream == null) {
                // The row is deleted here because nothing can be written to it.
                resolver.delete(uri, null, null);
                callbackContext.error("No se pudo abrir el stream de salida");
                return;
            }
            // The finally closes the stream even when the write fails; the catch then removes the row.
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }

            // Marcar como guardado
            contentValues.clear();
            // After the clear, only IS_PENDING is sent, so the update changes no other column;
            // setting it to 0 makes the image visible.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, contentValues, null, null);

            callbackContext.success(uri.toString());

        } catch (Exception e) {
            // A pending row left behind would stay hidden in the gallery, so it is removed.
            // A failed delete is ignored so the callback still reports the original error.
            if (uri != null) {
                try { cordova.getActivity().getContentResolver().delete(uri, null, null); } catch (Exception ignored) {}
            }
            callbackContext.error(e.getMessage());
        }
    }

    /** Android anterior a 10 (API < 29): sistema de archivos + MediaScanner */
    private void saveViaFileSystem(byte[] bytes, String fileName, CallbackContext callbackContext) {
        try {
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File planifutDir = new File(picturesDir, "Planifut");

            if (!planifutDir.exists()) {
                // If the folder still does not exist after this call, the FileOutputStream below
                // throws and the catch reports the error.
                planifutDir.mkdirs();
            }

            File file = new File(planifutDir, fileName);
            String basePath = planifutDir.getCanonicalPath() + File.separator;
            // Canonical paths turn a name such as "../x.jpg" into a location outside the folder,
            // so it is rejected. Adding the separator stops a sibling such as "PlanifutOld" from
            // matching the prefix.
            if (!file.getCanonicalPath().startsWith(basePath)) {
                callbackContext.error("Nombre de archivo no válido");
                return;
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }

            // Notifica al MediaScanner para que aparezca en la Galería
            MediaScannerConnection.scanFile(
                    cordova.getActivity(),
                    new String[]{ file.getAbsolutePath() },
                    null,
                    null
            );

            // The media scan runs asynchronously with no callback, so success is reported without
            // waiting for the gallery to index the file.
            callbackContext.success(file.getAbsolutePath());

        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }
}
