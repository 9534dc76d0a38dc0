/*
 * Drives saveImage through the bridge against a local HttpServer, then checks the resolved result,
 * the bytes written and the insert, update and delete statements recorded by Robolectric's
 * ShadowContentResolver. Each test gets a fresh server on a free port and a fresh MainActivity.
 * Calls go through Example.send and Example.settle, so a reject surfaces as ExecutionException.
 * Statement lists count from the first save in a test, so an index such as insertedMimeType(1)
 * follows the order of the saves.
 */
package co.lorlerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class ZinMediaSaverPluginTest {
    /**
     * Body of every response, 404 included; a saved file must match it byte for byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n', 1, 2, 3};

    private HttpServer server;
    /**
     * Header of the latest request, or null when none was sent.
     */
    private String authorization;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Serves PNG bytes with the Content-Type named by the query (image/png without one);
        // /missing.png answers 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // getQuery is percent-decoded, so "?Image/PNG;%20charset=x" serves the type
            // "Image/PNG; charset=x".
            String type = exchange.getRequestURI().getQuery();
            exchange.getResponseHeaders().set("Content-Type", type == null ? "image/png" : type);
            // The 404 answer still carries the same body and the same Content-Type.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.png") ? 404 : 200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void savesServedPictureIntoAlbum() throws Exception {
        // The expected name shows the space and the '?' each turned into '-', with the extension
        // kept.
        JSObject result = save(url("/cat.png"), "my photo?.png");

        assertEquals("my-photo-.png", result.getString("fileName"));
        assertEquals("Bearer token", authorization);
        Uri uri = Uri.parse(result.getString("uri"));
        try (InputStream saved = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(PNG, saved.readAllBytes());
        }
        // The first insert marks the entry pending under the expected relative path; the update on
        // the same uri then clears the flag, so the entry is published only after its bytes are
        // written.
        ContentValues inserted = resolver().getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Acme Studio", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        ShadowContentResolver.UpdateStatement published = resolver().getUpdateStatements().get(0);
        assertEquals(uri, published.getUri());
        assertEquals(0, (int) published.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
    }

    @Test
    public void namesFilesFromUrlAndMimeType() throws Exception {
        // The URL's extension wins over the served type for a generated name.
        assertTrue(save(url("/cat.jpeg"), null).getString("fileName").matches("acme-support-\\d+\\.jpeg"));
        // The served type "Image/PNG; charset=x" still yields .png and the stored type image/png,
        // so case and parameters do not block the match.
        assertEquals("receipt.png", save(url("/cat?Image/PNG;%20charset=x"), "receipt").getString("fileName"));
        assertEquals("image/png", insertedMimeType(1));
        // Here the URL's .gif beats the served text/plain, both for the name and for the stored
        // type.
        assertEquals("receipt.gif", save(url("/cat.gif?text/plain"), "receipt").getString("fileName"));
        assertEquals("image/gif", insertedMimeType(2));
    }

    @Test
    public void rejectsAndLeavesNoEntryBehind() throws Exception {
        assertEquals("رابط الصورة غير صالح", rejection(""));
        assertEquals("هذا الملف ليس صورة قابلة للحفظ", rejection(url("/page.html?text/html")));
        // Neither the empty URL nor the HTML page got as far as an insert.
        assertTrue(resolver().getInsertStatements().isEmpty());

        // The 404 comes after an insert, so that entry must be removed.
        assertEquals("تعذر حفظ الصورة", rejection(url("/missing.png")));
        Uri deleted = resolver().getDeleteStatements().get(0).getUri();
        // Removing the id from the deleted uri gives the collection of the one insert in this
        // test, so the entry deleted is the one that was just created.
        assertEquals(resolver().getInsertStatements().get(0).getUri(), ContentUris.removeId(deleted));
    }

    @Test
    public void beforeAndroidQAsksForStorageFirst() throws Exception {
        // 28 is below Android Q (29), which takes the path that asks for storage permission.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        PluginCall call = Example.send(activity, "ZinMediaSaver", "saveImage", new JSONObject().put("url", url("/cat.png")).toString());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The call stays pending until the permission answer arrives.
        assertFalse(call.getResult().isDone());

        // The grant must be in place first so that the permission check after the answer passes;
        // the answer then runs the callback the bridge stored under the request code.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Example.settle(call);
        // Below Q the entry goes straight into the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver().getInsertStatements().get(0).getUri());
    }

    private JSObject save(String url, String fileName) throws Exception {
        // org.json drops a key put with a null value, so a null fileName sends no name at all.
        JSONObject options = new JSONObject().put("url", url).put("fileName", fileName).put("authorization", "Bearer token");
        return Example.settle(Example.send(activity, "ZinMediaSaver", "saveImage", options.toString()));
    }

    private String rejection(String url) {
        return assertThrows(ExecutionException.class, () -> save(url, null)).getCause().getMessage();
    }

    private String insertedMimeType(int index) {
        return resolver().getInsertStatements().get(index).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private ShadowContentResolver resolver() {
        return shadowOf(activity.getContentResolver());
    }
}
