/*
 * Checks how files that other apps open or share with the brand's activity reach the page as
 * handleOpenURL or handleOpenURLs calls. A provider registered under other.app.files serves each
 * Uri's query parameters as its columns and content. This lets a test choose per Uri whether the
 * app can use a _data path directly or must copy the file into its cache. The manifest test checks
 * that view and send intents resolve to FAUboxActivity.
 */
package de.prinonor.powerfolder.GoodIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import de.prinonor.faubox.FAUbox.FAUboxActivity;
import de.prinonor.powerfolder.base.Page;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenedFilesTest {
	/** Another app's files: each Uri's query gives its display name and, where it has one, its _data path. */
	public static class Provider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The _data column exists only when the Uri has a data parameter. RowBuilder.add
			// ignores a column the cursor lacks, so a name-only Uri yields just _display_name.
			MatrixCursor cursor = new MatrixCursor(uri.getQueryParameter("data") == null ? new String[] {"_display_name"} : new String[] {"_data", "_display_name"});
			cursor.newRow().add("_data", uri.getQueryParameter("data")).add("_display_name", uri.getQueryParameter("name"));
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				File file = File.createTempFile("shared", null);
				// The content names the file, so a copy can be checked against the Uri it came
				// from.
				Files.write(file.toPath(), ("content of " + uri.getQueryParameter("name")).getBytes(StandardCharsets.UTF_8));
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void registerProvider() {
		Robolectric.setupContentProvider(Provider.class, "other.app.files");
	}

	@Test
	public void sharedFilesReachThePageAsPaths() throws Exception {
		// The first Uri has a _data path, which reaches the page as given. The second has only a
		// name, so its content is copied into the cache dir as b.txt and sent as that copy's file
		// Uri.
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
				Uri.parse("content://other.app.files/1?data=/sdcard/Download/a.pdf"),
				Uri.parse("content://other.app.files/2?name=b.txt"))));
		Page page = new Page(send);

		File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.txt");
		assertTrue(page.received().contains("handleOpenURLs([\"/sdcard/Download/a.pdf\",\"" + Uri.fromFile(copy) + "\"]);"));
		assertEquals("content of b.txt", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void manifestRoutesOpenedAndSharedFilesToTheApp() {
		for (Intent intent : new Intent[] {new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://other.app.files/4"), "application/pdf"),
				new Intent(Intent.ACTION_SEND).setType("image/png"), new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")}) {
			// MATCH_DEFAULT_ONLY resolves only filters in the default category, as an implicit
			// startActivity would.
			ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			assertEquals(FAUboxActivity.class.getName(), target.activityInfo.name);
		}
	}

	@Test
	public void nameOutsideTheCacheIsRefused() {
		// A display name of .. would point outside the cache dir, so no copy is made and the page
		// gets the string null.
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other.app.files/3?name=.."));
		assertTrue(new Page(send).received().contains("handleOpenURL(\"null\");"));
	}

	@Test
	public void laterFileIntentGivesItsFileUrl() {
		Page page = new Page(new Intent(Intent.ACTION_MAIN));
		page.received();
		// newIntent delivers a file intent to the running activity, which forwards its URL
		// unchanged.
		page.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/c.pdf")));
		assertTrue(page.received().contains("handleOpenURL(\"file:///sdcard/Download/c.pdf\");"));
	}
}
