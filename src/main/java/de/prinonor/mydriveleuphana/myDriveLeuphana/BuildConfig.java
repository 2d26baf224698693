package de.prinonor.mydriveleuphana.myDriveLeuphana;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
