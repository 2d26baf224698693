package de.prinonor.gwdgcloudshare.GWDGCloudShare;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
