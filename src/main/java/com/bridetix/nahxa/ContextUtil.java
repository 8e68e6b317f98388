/*
 * Keeps the running Application in a static field set in onCreate; getInstance() returns null
 * before that runs.
 */
package com.bridetix.nahxa;

import android.app.Application;

/**
 * The application object; helpers reach the app's context through getInstance().
 */
public class ContextUtil extends Application {
	private static ContextUtil instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
