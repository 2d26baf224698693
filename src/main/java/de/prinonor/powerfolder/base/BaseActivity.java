/*
 * Starts the Cordova activity first and then loads the start page into its web view, in that
 * order.
 */
package de.prinonor.powerfolder.base;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The Cordova host that every brand's activity extends: it loads the start page that config.xml
 * names, and Cordova loads the plugins that config.xml lists.
 */
public class BaseActivity extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// launchUrl is read only after super.onCreate, which fills it from config.xml.
		loadUrl(launchUrl);
	}
}
