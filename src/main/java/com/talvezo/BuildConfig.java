package com.talvezo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
