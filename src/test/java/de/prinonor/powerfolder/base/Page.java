/*
 * Calls must follow the constructor, because only the played page load lets Cordova queue messages
 * for the page. Each read empties the queue, so a test reads once after each step and gets only
 * what that step sent.
 */
package de.prinonor.powerfolder.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.prinonor.faubox.FAUbox.FAUboxActivity;

import java.util.Arrays;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts FAUboxActivity, plays the page's load (whose cordova.js opens the bridge),
 * calls the plugin as the page does and reads what Cordova sends to the page.
 */
public final class Page {
	public final ActivityController<FAUboxActivity> controller;
	public final CordovaWebView appView;

	public Page(Intent intent) {
		controller = Robolectric.buildActivity(FAUboxActivity.class, intent).setup();
		appView = ReflectionHelpers.getField(controller.get(), "appView");
		WebView view = (WebView) appView.getView();
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, appView.getUrl(), null);
		// onPageStarted resets the queue's bridge mode, and with no mode Cordova drops messages.
		// So mode 0 is set after it, keeping messages queued for received.
		queue().setBridgeMode(0);
		client.onPageFinished(view, appView.getUrl());
	}

	private NativeToJsMessageQueue queue() {
		return ReflectionHelpers.getField(appView, "nativeToJsMessageQueue");
	}

	/** Calls GoodIntent as the page's cordova.exec does, and answers what then reached the page. */
	public String exec(String action, Object... args) {
		appView.getPluginManager().exec("GoodIntent", action, "GoodIntent1", new JSONArray(Arrays.asList(args)).toString());
		return answer();
	}

	/** The one message that has reached the page since the last call, without its length. */
	public String answer() {
		// A single message is encoded as its length, a space and the message, so "19 S01
		// GoodIntent1 sOK" becomes "S01 GoodIntent1 sOK".
		return received().replaceFirst("^[0-9]+ ", "");
	}

	/** What has reached the page since the last call, as Cordova encodes it, with "\/" read as "/". */
	public String received() {
		// An empty queue pops null, which reads here as the string "null".
		return String.valueOf(queue().popAndEncode(false)).replace("\\/", "/");
	}
}
