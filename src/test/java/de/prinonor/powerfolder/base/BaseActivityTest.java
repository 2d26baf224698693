/*
 * Launches a brand activity through Robolectric, then reads Cordova's private fields to check
 * which start page its web view loaded and that the GoodIntent plugin was created.
 */
package de.prinonor.powerfolder.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import de.prinonor.powerfolder.GoodIntent.GoodIntent;

import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts a brand's activity as a tap on its icon would: FAUboxActivity, or the class that the
 * system property "activity" names (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@Test
	public void launchLoadsStartPageAndGoodIntent() throws Exception {
		// The property lets one test run cover any brand; the class must extend BaseActivity or
		// asSubclass fails.
		Class<?> brand = Class.forName(System.getProperty("activity", "de.prinonor.faubox.FAUbox.FAUboxActivity"));
		Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), brand.getName());
		// setup drives the activity through create, start and resume, so onCreate has already
		// loaded the start page.
		BaseActivity activity = (BaseActivity) Robolectric.buildActivity(brand.asSubclass(BaseActivity.class), tap).setup().get();

		CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
		String url = shadowOf((WebView) appView.getView()).getLastLoadedUrl();
		// pluginMap holds created plugins under their service names from config.xml, so the
		// GoodIntent entry shows the plugin exists for this activity.
		Map<String, CordovaPlugin> plugins = ReflectionHelpers.getField(appView.getPluginManager(), "pluginMap");
		System.out.println(brand.getSimpleName() + " loaded " + url + " with plugins " + plugins.keySet());

		assertEquals("https://localhost/index.html", url);
		assertTrue(plugins.get("GoodIntent") instanceof GoodIntent);
	}
}
