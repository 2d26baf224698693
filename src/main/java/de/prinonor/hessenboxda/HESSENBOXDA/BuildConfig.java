package de.prinonor.hessenboxda.HESSENBOXDA;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
