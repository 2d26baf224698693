package de.prinonor.lrzsyncandshare.LRZSyncandShare;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
