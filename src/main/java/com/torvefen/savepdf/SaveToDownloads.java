package com.torvefen.savepdf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin que guarda un PDF en la subcarpeta Planifut de Descargas.
 *
 * - Recibe el PDF en Base64 y un nombre de archivo (con o sin .pdf).
 * - Limpia caracteres inválidos del nombre y asegura la extensión .pdf.
 * - Android 10+ (API 29+): MediaStore EXTERNAL_CONTENT_URI + RELATIVE_PATH.
 * - Android anterior a 10 (API < 29): escribe en DIRECTORY_DOWNLOADS.
 * - Ejecuta el guardado en el ThreadPool de Cordova para no bloquear la UI.
 */
public class SaveToDownloads extends CordovaPlugin {

    private static final String CARPETA = "Planifut";
    private static final String NOMBRE_POR_DEFECTO = "documento.pdf";
    private static final String MIME = "application/pdf";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("savePdf".equals(action)) {
            final String base64Data = args.getString(0);
            // The name is optional. A missing name yields "", which limpiarNombre turns into the
            // default name.
            final String fileName   = args.optString(1, "");
            cordova.getThreadPool().execute(() -> savePdf(base64Data, fileName, callbackContext));
            return true;
        }
        return false;
    }

    private void savePdf(String base64Data, String fileName, CallbackContext callbackContext) {
        try {
            if (base64Data == null || base64Data.trim().isEmpty()) {
                callbackContext.error("No hay datos para guardar");
                return;
            }

            // This strips a data URL prefix up to the first comma, so
            // "data:application/pdf;base64,JVBE" becomes "JVBE".
            String base64 = base64Data.contains(",")
                    ? base64Data.substring(base64Data.indexOf(",") + 1)
                    : base64Data;
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

            String finalName = limpiarNombre(fileName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStore(bytes, finalName, callbackContext);
            } else {
                saveViaFileSystem(bytes, finalName, callbackContext);
            }
        } catch (IllegalArgumentException e) {
            // Base64.decode signals malformed input with IllegalArgumentException, so that case
            // gets a fixed message instead of the decoder's text.
            callbackContext.error("El PDF recibido no es válido");
        } catch (Exception e) {
            // Some exceptions carry a null message, so the class name is sent instead.
            callbackContext.error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /** Limpia el nombre: quita caracteres inválidos y fuerza extensión .pdf. */
    private String limpiarNombre(String fileName) {
        String nombre = fileName != null ? fileName.trim() : "";
        // Reemplaza caracteres no válidos en nombres de archivo por guion bajo.
        nombre = nombre.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
        // Evita que empiece con punto (archivo oculto) o que quede vacío.
        while (nombre.startsWith(".")) {
            // Every leading dot is removed, so "..informe" becomes "informe". A name made only of
            // dots ends up empty and falls back to the default.
            nombre = nombre.substring(1);
        }
        if (nombre.isEmpty()) {
            nombre = NOMBRE_POR_DEFECTO;
        }
        // Asegura la extensión .pdf (insensible a mayúsculas/minúsculas existentes).
        if (!nombre.toLowerCase().endsWith(".pdf")) {
            nombre = nombre + ".pdf";
        }
        return nombre;
    }

    /** Android 10+ (API 29+): MediaStore → Descargas/Planifut. */
    private void saveViaMediaStore(byte[] bytes, String fileName, CallbackContext callbackContext) {
        // The uri is declared outside the try so the catch can delete a row that was inserted
        // before a failure.
        Uri uri = null;

        try {
            ContentResolver resolver = cordova.getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            values.put(MediaStore.Downloads.MIME_TYPE, MIME);
            // RELATIVE_PATH crea la subcarpeta dentro de Descargas automáticamente.
            values.put(MediaStore.Downloads.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + "/" + CARPETA);
            // IS_PENDING=1 keeps the download hidden until the write completes and the flag is
            // reset below.
            values.put(MediaStore.Downloads.IS_PENDING, 1);

            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

            if (uri == null) {
                callbackContext.error("No se pudo crear el archivo en Descargas");
                return;
            }

            OutputStream os = resolver.openOutputStream(uri);
            if (os == null) {
                callbackContext.error("No se pudo abrir el archivo para escribir");
                return;
            }
            // The finally closes the stream even when the write fails. The exception still reaches
            // the outer catch, which removes the row.
            try {
                os.write(bytes);
                os.flush();
            } finally {
                os.close();
            }

            values.clear();
            values.put(MediaStore.Downloads.IS_PENDING, 0);
            resolver.update(uri, values, null, null);

            callbackContext.success(uri.toString());
        } catch (Exception e) {
            // Si algo falla, borra el registro para no dejar una entrada huérfana.
            if (uri != null) {
                // A failed delete is ignored so the callback still reports the original error.
                try { cordova.getActivity().getContentResolver().delete(uri, null, null); } catch (Exception ignored) {}
            }
            callbackContext.error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * Android anterior a 10 (API < 29): Environment.getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS).
     */
    private void saveViaFileSystem(byte[] bytes, String fileName, CallbackContext callbackContext) {
        try {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File planifutDir = new File(downloadsDir, CARPETA);

            // mkdirs is only attempted when the folder is missing. A false result then means the
            // folder could not be created, and the write is abandoned.
            if (!planifutDir.exists() && !planifutDir.mkdirs()) {
                callbackContext.error("No se pudo crear la carpeta " + planifutDir.getAbsolutePath());
                return;
            }

            // The name has already passed through limpiarNombre, which replaces path separators,
            // so the file stays inside the Planifut folder.
            File file = new File(planifutDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
                fos.flush();
            } finally {
                fos.close();
            }

            callbackContext.success(file.getAbsolutePath());
        } catch (Exception e) {
            callbackContext.error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }
}
