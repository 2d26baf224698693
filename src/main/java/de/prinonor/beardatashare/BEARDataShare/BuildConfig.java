package de.prinonor.beardatashare.BEARDataShare;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
