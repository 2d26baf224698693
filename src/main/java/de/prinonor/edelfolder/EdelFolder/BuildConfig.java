package de.prinonor.edelfolder.EdelFolder;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
