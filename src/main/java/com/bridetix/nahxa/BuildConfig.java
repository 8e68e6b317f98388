package com.bridetix.nahxa;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
