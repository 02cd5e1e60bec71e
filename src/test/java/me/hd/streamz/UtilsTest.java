/*
 * Tests the static helpers in Utils against Robolectric shadows and the StubServer. They cover
 * server URLs built from dpat, signed stream links, file-size text and the connection check. They
 * also cover the overlay permission request, cache clearing, content URI lookup, and a message
 * sent to the server with the reply shown as a toast. Most tests change shadow state between two
 * calls so both branches of one helper run.
 */
package me.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serverUrlsFromDpatOrBuiltInBase() {
        // paths[n] is what getServerUrl(n) must append to the base, for ids 0 to 5.
        String[] paths = {"", "api/data", "api/stream?id=", "api/message?text=", "api/report?id=", "api/link"};
        // An empty dpat makes Utils fall back to its built-in base, which the second round checks.
        for (String dpat : new String[]{"http://127.0.0.1:8/", ""}) {
            TestSupport.point(dpat);
            String base = dpat.isEmpty() ? "https://streaming-app.example/" : dpat;
            for (int id = 0; id <= 5; id++) {
                assertEquals(base + paths[id], Utils.getServerUrl(id));
            }
        }
    }

    /** link + join + param=Base64("server_time=..&hash_value=Base64(MD5(hashed))&validminutes=5"). */
    private static String signed(String link, String param, String hashed, String time) throws Exception {
        Base64.Encoder base64 = Base64.getEncoder();
        // getBytes uses the platform charset, which makes no difference for the ASCII inputs used
        // here.
        String hash = base64.encodeToString(MessageDigest.getInstance("MD5").digest(hashed.getBytes()));
        // param is joined directly after link, so the caller passes a link that already ends in ?
        // or &.
        return link + param + "=" + base64.encodeToString(
                ("server_time=" + time + "&hash_value=" + hash + "&validminutes=5").getBytes());
    }

    @Test
    public void nativeSigningMatchesSchemes() throws Exception {
        // One timestamp is used for both the expected and the actual value, so the result does not
        // depend on when each is computed.
        String time = Utils.getGmtTimestamp();
        // stmAuth hashes key, address, time and 5 in that order; the link has no query, so ? is
        // appended.
        assertEquals(signed("http://h/a.m3u8?", "stmAuthSign", "key1.2.3.4" + time + "5", time),
                Utils.getStmAuth("http://h/a.m3u8", "key", "1.2.3.4", "5", time));
        // wmsAuth puts the address before the key, and because the link already has ?x=1 the sign
        // is joined with &.
        assertEquals(signed("http://h/a.m3u8?x=1&", "wmsAuthSign", "1.2.3.4key" + time + "5", time),
                Utils.getWithWmsAuth("http://h/a.m3u8?x=1", "key", "1.2.3.4", "5", time));
    }

    @Test
    public void formatFileSizeEdges() {
        // 1023 stays in bytes; 1536 / 1024 gives 1.5 KB; Long.MAX_VALUE is just under 8 * 2^60, so
        // it rounds to 8.0 EB without overflowing.
        assertEquals("1023 B", Utils.formatFileSize(app, 1023));
        assertEquals("1.5 KB", Utils.formatFileSize(app, 1536));
        assertEquals("8.0 EB", Utils.formatFileSize(app, Long.MAX_VALUE));
    }

    @Test
    public void directConnectionInMode0() {
        // connection_mode 0 selects the direct mode, which still needs an active network, as the
        // second check shows by removing it.
        AppSettings.saveServerData(app, "{\"settings\":{\"connection_mode\":0}}");
        assertTrue(Utils.isDirectConnection(app));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(Utils.isDirectConnection(app));
    }

    @Test
    public void overlayPermissionAskedWhenMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ShadowSettings decides what Settings.canDrawOverlays reports, so both branches can run.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(Utils.checkOverlayPermission(activity));
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(Utils.checkOverlayPermission(activity));
        // When the permission is missing, the helper starts the system overlay settings screen for
        // a result with request code 255.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(255, request.requestCode);
    }

    @Test
    public void clearCachesEmptiesBothCacheDirs() throws Exception {
        // A nested dir holding a file in each cache checks that clearing is recursive and reaches
        // both the internal and the external cache.
        for (File dir : new File[]{app.getCacheDir(), app.getExternalCacheDir()}) {
            new File(dir, "sub").mkdirs();
            new File(dir, "sub/f").createNewFile();
        }
        Utils.clearCaches(app);
        // The cache dirs themselves remain; only their contents are gone.
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0, app.getExternalCacheDir().list().length);
    }

    @Test
    public void realPathIsNullWithoutCursorOrRow() {
        // With no cursor registered, both a media URI and an unknown one give null.
        assertNull(Utils.getRealPathFromUri(app, Uri.parse("content://media/external/images/media/1")));
        Uri uri = Uri.parse("content://nothing/1");
        assertNull(Utils.getRealPathFromUri(app, uri));
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/a.jpg"}});
        // Once a cursor with the DATA column and one row is registered, that row's value is
        // returned.
        shadowOf(app.getContentResolver()).setCursor(uri, cursor);
        assertEquals("/sdcard/a.jpg", Utils.getRealPathFromUri(app, uri));
    }

    @Test
    public void requestShowsServerMessageOrConnectionError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.serve();
        Utils.sendRequestAndShowMessage(activity, "hi");
        // shownToastCount counts every toast in the test, so the second wait looks for 2.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Thanks, we received: hi", ShadowToast.getTextOfLatestToast());
        TestSupport.point("http://127.0.0.1:1/");
        Utils.sendRequestAndShowMessage(activity, "hi");
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        // A failed request shows conn_error instead, and the latest dialog is no longer showing
        // afterwards.
        assertEquals(activity.getString(R.string.conn_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
