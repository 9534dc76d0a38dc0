/*
 * Downloads an image from a URL given by the web layer and stores it in the device's shared image
 * collection through MediaStore. saveImage first obtains legacy storage permission when the OS
 * needs it. saveImageAfterPermission checks the URL and hands the work to a worker thread.
 * saveImageOnBackgroundThread streams the response body into a newly inserted media row, then
 * resolves the call with that row's content URI and file name. The stored type and name come from
 * the response header, the URL extension and any name the caller supplies.
 */
package co.lorlerix;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

@CapacitorPlugin(
        name = "ZinMediaSaver",
        permissions = {
                @Permission(strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE}, alias = "storage")
        }
)
public class ZinMediaSaverPlugin extends Plugin {
    // Used only on Android 10 and later, as the folder under Pictures that the image is placed in.
    private static final String ALBUM_NAME = "Acme Studio";

    @PluginMethod
    public void saveImage(PluginCall call) {
        // Below Android 10, writing to shared storage needs WRITE_EXTERNAL_STORAGE. From Android
        // 10 on, the request is skipped and the MediaStore insert below is used without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && getPermissionState("storage") != PermissionState.GRANTED) {
            // The last argument must match the name of the @PermissionCallback method, which the
            // bridge invokes with this same call once the user answers.
            requestPermissionForAlias("storage", call, "saveImageAfterPermission");
            return;
        }

        saveImageAfterPermission(call);
    }

    @PermissionCallback
    private void saveImageAfterPermission(PluginCall call) {
        String imageUrl = call.getString("url", "").trim();

        if (imageUrl.isEmpty()) {
            call.reject("رابط الصورة غير صالح");
            return;
        }

        // Network I/O cannot run on the main thread, so the download and write happen on a fresh
        // thread; the call stays open until that thread resolves or rejects it.
        new Thread(() -> saveImageOnBackgroundThread(call, imageUrl)).start();
    }

    private void saveImageOnBackgroundThread(PluginCall call, String imageUrl) {
        Uri mediaUri = null;
        boolean isPending = false;
        URLConnection connection = null;

        try {
            URL url = new URL(imageUrl);
            connection = url.openConnection();
            // Connecting may take up to 15 s and each read may wait up to 30 s before a timeout
            // exception sends control to the catch block.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);

            String authorization = call.getString("authorization", "").trim();
            if (!authorization.isEmpty()) {
                connection.setRequestProperty("Authorization", authorization);
            }

            connection.connect();

            // The type is read after connecting, and the image check runs before any MediaStore
            // row exists, so rejecting a non-image here leaves nothing to delete.
            String mimeType = normalizeMimeType(connection.getContentType(), imageUrl);
            if (!mimeType.startsWith("image/")) {
                call.reject("هذا الملف ليس صورة قابلة للحفظ");
                return;
            }

            String fileName = buildSafeFileName(call.getString("fileName", ""), mimeType, imageUrl);
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_NAME);
                // IS_PENDING keeps the new item hidden from other apps until the write finishes
                // and the flag is cleared below.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                mediaUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                isPending = true;
            } else {
                mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            if (mediaUri == null) {
                call.reject("تعذر إنشاء ملف الصورة على الجهاز");
                return;
            }

            // Both streams close at the end of this block, before the item is published, so the
            // flag is cleared only after all bytes are written.
            try (InputStream inputStream = connection.getInputStream();
                 OutputStream outputStream = resolver.openOutputStream(mediaUri)) {
                // Throwing rather than rejecting routes this case through the catch block, which
                // deletes the empty row.
                if (outputStream == null) {
                    throw new IllegalStateException("تعذر فتح ملف الصورة للحفظ");
                }

                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            // Only rows inserted with the pending flag on Android 10 and later need this update to
            // become visible.
            if (isPending) {
                ContentValues publishValues = new ContentValues();
                publishValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(mediaUri, publishValues, null, null);
            }

            JSObject result = new JSObject();
            result.put("uri", mediaUri.toString());
            result.put("fileName", fileName);
            call.resolve(result);
        } catch (Exception error) {
            // A row inserted before the failure is removed so that a partial or empty image does
            // not stay in the gallery.
            if (mediaUri != null) {
                try {
                    getContext().getContentResolver().delete(mediaUri, null, null);
                } catch (Exception ignored) {
                    // Best-effort removal of the partial entry.
                }
            }
            call.reject("تعذر حفظ الصورة", error);
        } finally {
            // Every path, the early rejects included, releases the connection's socket.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private String normalizeMimeType(String contentType, String imageUrl) {
        // Drops parameters and case, e.g. "Image/PNG; charset=x" becomes "image/png". A non-image
        // header falls back to the URL extension's type, which saveImage refuses when it is no image
        // (a .html page), then to image/jpeg.
        String normalized = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.US);
        if (normalized.startsWith("image/")) {
            return normalized;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(imageUrl);
        String fromExtension = null;
        if (extension != null && !extension.isEmpty()) {
            fromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        if (fromExtension != null) {
            return fromExtension;
        }

        // Reached when neither the header nor the URL extension yields a known type, e.g. a URL
        // with no extension and no Content-Type header.
        return "image/jpeg";
    }

    // Builds a display name with no path separators, reserved characters or whitespace that ends
    // in a 2 to 5 character letter-or-digit suffix. For example, a requested "my photo:1" with
    // image/png becomes "my-photo-1" after the replacements, then fails the suffix check and ends
    // as "my-photo-1.png".
    private String buildSafeFileName(String requestedName, String mimeType, String imageUrl) {
        String safeBase = "acme-support-" + System.currentTimeMillis();
        String fileName = requestedName == null ? "" : requestedName.trim();

        // With no requested name, the timestamp keeps repeated saves from sharing a name. The URL
        // extension is used first, and the mime type supplies one only when the URL has none.
        if (fileName.isEmpty()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(imageUrl);
            if (extension == null || extension.isEmpty()) {
                extension = getExtensionFromMimeType(mimeType);
            }
            fileName = safeBase + "." + extension;
        }

        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]+", "-").replaceAll("\\s+", "-");
        // A name like "a.b" has a one-character suffix and becomes "a.b.png" for image/png, while
        // "shot.PNG" passes unchanged because the match ignores case.
        if (!fileName.matches("(?i).+\\.[a-z0-9]{2,5}$")) {
            fileName = fileName + "." + getExtensionFromMimeType(mimeType);
        }
        return fileName;
    }

    // Falls back to "jpg" when MimeTypeMap knows no extension for the type.
    private String getExtensionFromMimeType(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null || extension.isEmpty()) {
            return "jpg";
        }
        return extension;
    }
}
