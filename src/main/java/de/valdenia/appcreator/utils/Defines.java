package de.valdenia.appcreator.utils;

/**
 * Holds compile-time constants shared across the app; values here are fixed at build time.
 */
public final class Defines {
	// Flag to indicate whether we are running in TEST mode
	public static final boolean testing = false;
}
