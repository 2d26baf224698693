/*
 * Drives each action of the GoodIntent plugin through Page, which calls it the way the page's
 * cordova.exec does and returns the encoded message that then reached the page. Every test starts
 * the brand's activity fresh in startApp and sets up Robolectric shadows for what the action
 * needs, such as package manager entries, content providers, permissions or a local HTTP server.
 * It then compares the answer with a success or failure prefix. Side effects are read back from
 * the shadows: started activities, shown notifications, requested permissions, file times and
 * cookies.
 */
package de.prinonor.powerfolder.GoodIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import de.prinonor.faubox.FAUbox.R;
import de.prinonor.powerfolder.base.Page;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class GoodIntentTest {
	/**
	 * Cordova encodes each result as S or F, then the keep-callback flag (0 here), the status code
	 * and the callback id. Status 1 is OK and 9 is ERROR, and the payload that follows starts with
	 * its type: s for a string, n for a number.
	 */
	private static final String OK = "S01 GoodIntent1 ";
	private static final String FAILED = "F09 GoodIntent1 ";

	/** A provider whose rows' _data is its Uri's path, followed by the selection's argument. */
	public static class Rows extends OpenedFilesTest.Provider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			cursor.addRow(new Object[] {uri.getPath() + (args == null ? "" : "/" + args[0])});
			return cursor;
		}
	}

	private Page page;
	private Activity activity;

	@Before
	public void startApp() {
		page = new Page(new Intent(Intent.ACTION_MAIN));
		activity = page.controller.get();
		// Drains what startup sent to the page, so that each later exec answers only its own
		// message.
		page.received();
	}

	@Test
	public void openStartsTheAppForTheFileType() throws Exception {
		ComponentName viewer = new ComponentName("other.viewer", "other.viewer.Viewer");
		// The viewer takes only https PDFs in the default category, so the intent the plugin
		// starts has to carry both the scheme and the application/pdf type.
		IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
		pdf.addCategory(Intent.CATEGORY_DEFAULT);
		pdf.addDataScheme("https");
		pdf.addDataType("application/pdf");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(viewer);
		packages.addIntentFilterForActivity(viewer, pdf);

		assertEquals(OK + "sOK", page.exec("open", "https://example.org/a.pdf"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/pdf", started.getType());
	}

	@Test
	public void openWithoutAnotherApp() {
		assertEquals(FAILED + "sCannot find suitable activity", page.exec("open", "https://example.org/a.pdf"));
		// Only this app takes files: it is not reopened.
		assertEquals(FAILED + "sCannot find suitable activity", page.exec("open", "file:///sdcard/a.pdf"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void setModDate() throws Exception {
		File file = File.createTempFile("mod", ".txt");
		assertEquals(OK + "sOK", page.exec("setModDate", file.getPath(), "1500000000"));
		// The argument is in seconds and lastModified is in milliseconds: 1500000000 × 1000 =
		// 1500000000000.
		assertEquals(1500000000000L, file.lastModified());

		// A non-numeric time fails with the exception's text, so only its start is compared.
		assertTrue(page.exec("setModDate", file.getPath(), "yesterday").startsWith(FAILED + "sjava.lang.NumberFormatException"));
	}

	@Test
	public void shareUrlOffersAChooser() {
		page.exec("shareUrl", "https://example.org/share/1");
		// The share goes out as a chooser titled Share via that wraps a plain-text ACTION_SEND
		// holding the URL.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://example.org/share/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void getVersion() {
		assertEquals(OK + "s1.0.0", page.exec("getVersion"));
	}

	@Test
	public void contentToFileAnswersThePathOfEachKindOfUri() {
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		// DocumentsContract.isDocumentUri accepts an authority only when a provider for it answers
		// PROVIDER_INTERFACE, so each authority is registered with that filter.
		// other.app.documents is registered the same way but has no path rule in the plugin.
		for (String authority : new String[] {"com.android.externalstorage.documents", "com.android.providers.downloads.documents", "com.android.providers.media.documents", "other.app.documents"}) {
			ProviderInfo info = new ProviderInfo();
			info.authority = authority;
			info.packageName = authority;
			info.name = authority + ".Provider";
			packages.addOrUpdateProvider(info);
			packages.addIntentFilterForProvider(new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		}
		// The Rows providers under these authorities answer the _data queries. No provider answers
		// queries for external storage documents, so primary:Download/a.pdf is mapped to the
		// storage directory plus /Download/a.pdf from its id.
		Robolectric.setupContentProvider(Rows.class, "downloads");
		Robolectric.setupContentProvider(Rows.class, "media");
		Robolectric.setupContentProvider(Rows.class, "other.app.files");

		assertEquals(OK + "s" + Environment.getExternalStorageDirectory() + "/Download/a.pdf",
				page.exec("contentToFile", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/a.pdf").toString()));
		assertEquals(OK + "sfile:///public_downloads/42",
				page.exec("contentToFile", DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "42").toString()));
		assertEquals(OK + "sfile:///external/images/media/7",
				page.exec("contentToFile", DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7").toString()));
		assertEquals(OK + "sfile:///external/video/media/8",
				page.exec("contentToFile", DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:8").toString()));
		assertEquals(OK + "sfile:///external/audio/media/9",
				page.exec("contentToFile", DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "audio:9").toString()));
		assertEquals(OK + "sfile:///b.txt", page.exec("contentToFile", "content://other.app.files/b.txt"));
		assertEquals(OK + "sfile:///sdcard/c.txt", page.exec("contentToFile", "file:///sdcard/c.txt"));

		// What it cannot place gets an error, not silence.
		assertEquals(FAILED + "sCannot find file path",
				page.exec("contentToFile", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1234-5678:a.pdf").toString()));
		// Like the other storage volume above, an unknown documents provider and a bare path with
		// no scheme both fail.
		assertEquals(FAILED + "sCannot find file path", page.exec("contentToFile", DocumentsContract.buildDocumentUri("other.app.documents", "d1").toString()));
		assertEquals(FAILED + "sCannot find file path", page.exec("contentToFile", "/sdcard/c.txt"));
	}

	@Test
	public void getCacheDir() {
		assertEquals(OK + "sfile://" + activity.getExternalCacheDir().getAbsolutePath(), page.exec("getCacheDir"));
	}

	@Test
	public void postSOAPData() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String auth = "Basic " + Base64.getEncoder().encodeToString("anna:secret".getBytes(StandardCharsets.UTF_8));
		server.createContext("/soap", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// The handler echoes the body only for a POST with the expected Basic credentials and
			// the text/xml type. Anything else gets 401, and the length -1 sends no body.
			boolean ok = "POST".equals(exchange.getRequestMethod()) && auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))
					&& "text/xml".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
			exchange.sendResponseHeaders(ok ? 200 : 401, ok ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (ok) out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/soap";
			assertEquals(OK + "s<ping/>", post(url, "secret"));
			// A failed request answers the HTTP status as a number payload rather than a string.
			assertEquals(FAILED + "n401", post(url, "wrong"));
		} finally {
			server.stop(0);
		}
	}

	private String post(String url, String password) throws InterruptedException {
		String received = page.exec("postSOAPData", url, "anna", password, "text/xml", "<ping/>");
		// When the result has not yet reached the page, the queue is empty and reads as "null". So
		// this polls every 50 ms, up to 200 times, which is about 10 seconds.
		for (int i = 0; i < 200 && received.equals("null"); i++) {
			Thread.sleep(50);
			received = page.answer();
		}
		return received;
	}

	@Test
	public void createNotificationShowsItsOptions() throws Exception {
		// Each JSON option maps to one notification field; progress [40, 100] becomes progress 40
		// of maximum 100.
		assertEquals(OK + "sOK", page.exec("createNotification", 5, new JSONObject("{title: 'Sync', text: '3 files', number: 3, progress: [40, 100],"
				+ " intent_url: 'https://example.org/a.pdf', ticker: 'Syncing', ongoing: true, auto_cancel: true}")));

		Notification shown = notifications().getNotification(5);
		assertEquals("Sync", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("3 files", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(3, shown.number);
		assertEquals(40, shown.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertEquals("Syncing", shown.tickerText);
		// Masking with both flags checks that each is set, whatever other flags the notification
		// carries.
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL, shown.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
		assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());
		// intent_url opens the URL with the MIME type of its .pdf ending.
		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Uri.parse("https://example.org/a.pdf"), opened.getData());
		assertEquals("application/pdf", opened.getType());

		// intent_package uses that package's launch intent, which for this app names the brand's
		// activity.
		page.exec("createNotification", 6, new JSONObject("{intent_package: '" + activity.getPackageName() + "'}"));
		assertEquals(activity.getClass().getName(), shadowOf(notifications().getNotification(6).contentIntent).getSavedIntent().getComponent().getClassName());

		// An app that is not installed has no launch intent: the notification opens nothing.
		assertEquals(OK + "sOK", page.exec("createNotification", 7, new JSONObject("{intent_package: 'not.installed'}")));
		assertNull(notifications().getNotification(7).contentIntent);
	}

	@Test
	public void updateNotificationChangesOnlyTheGivenOptions() throws Exception {
		page.exec("createNotification", 5, new JSONObject("{title: 'Sync', text: '3 files'}"));
		// Only text is given, so the title from createNotification stays.
		assertEquals(OK + "sOK", page.exec("updateNotification", 5, new JSONObject("{text: '2 files'}")));
		Notification shown = notifications().getNotification(5);
		assertEquals("Sync", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2 files", shown.extras.getString(Notification.EXTRA_TEXT));

		// Id 8 was never created, so there is nothing to update.
		assertEquals(FAILED + "sCannot find notification", page.exec("updateNotification", 8, new JSONObject("{text: 'x'}")));
	}

	@Test
	public void forgetNotification() throws Exception {
		page.exec("createNotification", 5, new JSONObject("{title: 'kept'}"));
		page.exec("createNotification", 6, new JSONObject("{title: 'dismissed'}"));

		// With false the shown notification stays, but the plugin no longer knows its id, so
		// updating it fails.
		assertEquals(OK + "sOK", page.exec("forgetNotification", 5, false));
		assertEquals("kept", notifications().getNotification(5).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(FAILED + "sCannot find notification", page.exec("updateNotification", 5, new JSONObject("{title: 'x'}")));

		// With true the notification is also removed from the screen.
		page.exec("forgetNotification", 6, true);
		assertNull(notifications().getNotification(6));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void deleteCookies() {
		CookieManager.getInstance().setCookie("https://localhost", "session=1");
		// A cookie is set first so that hasCookies proves deleteCookies removed it.
		assertEquals(OK + "sOK", page.exec("deleteCookies"));
		assertFalse(CookieManager.getInstance().hasCookies());
	}

	@Test
	public void checkPermissionsAsksForStorageWhenNotGranted() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// When read access is already granted nothing is requested, and the call still answers OK.
		assertEquals(OK + "sOK", page.exec("checkPermissions"));
		assertNull(shadowOf(activity).getLastRequestedPermission());

		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		assertEquals(OK + "sOK", page.exec("checkPermissions"));
		// Denied read access makes the plugin ask for both read and write storage access under
		// request code 1337.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1337, request.requestCode);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
	}

	@Test
	public void unknownActionIsInvalid() {
		// An action the plugin does not know fails with status 7, INVALID_ACTION, rather than the
		// error status 9.
		assertEquals("F07 GoodIntent1 sInvalid action", page.exec("rename"));
	}
}
