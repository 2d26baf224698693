package de.prinonor.hessenbox.HESSENBOX;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
