/*
 * Supplies billing helpers: it assembles a public key string from three stored pieces, makes
 * random tokens, and keeps a cached SoundCloud-enabled flag in the app's default shared
 * preferences. The getter and setter use the same preference key, so a value written by the setter
 * is what later getter calls read.
 */
package com.renlatia.maketones.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renlatia.maketones.android.services.Services;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Billing {
	/**
	 * Builds the key from the reversed stored prefix, then the piece from getMiddleBit, then a
	 * fixed suffix. The order matters, because joining the pieces any other way yields a different
	 * string.
	 */
	public static String getPubKey() {
		if( Services.getBehaviorProvider().isPaidApp() ) {
			return reverseString("DITuFNp1YtwWzOEcAjfjVKOuj8RVa21i+6hERUa7GFT1tSblSaL6iQ6j2msd9IKSIFdhDlTzgAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM") + getMiddleBit(true) + "A51AVGkPlz2VfHl7FrHOxuq46Ij244Q8iLwIDAQAB";
		}
		else {
			return reverseString("DITuFNp1YtwWzOEcAjfjVKOuj8RVa21i+6hERUa7GFT1tSblSaL6iQ6j2msd9IKSIFdhDlTzgAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM") + getMiddleBit(true) + "A51AVGkPlz2VfHl7FrHOxuq46Ij244Q8iLwIDAQAB";
		}
	}
	
	private static String getMiddleBit( boolean isPaidApp) {
		return "AjqEAJKA4tqyDG591HMDKmz5q2CJ7Q23+3oZSE2liiQtjGji3lsycKXoEyaHrkMlBGVG/dH/jH0LsjwobQmjOc+8pHy7cOYEYt7HpssH1p4phBX/qxbaT32Eodyh2ULMIfwskQDAATu3S8CXehfIRudlkcjcvdCrofEl3/QBPyfLltWsn3lTa7Aqx5gBuEU4lSkde6EpWJC1X+BXzCSKJuDMMDNsfwmh/Ay8U0c2Gs";
	}
	
	private static String reverseString( String  str ) { 
		return new StringBuffer( str ).reverse().toString();
	}

	/**
	 * Draws 130 random bits, giving a value from 0 to 2^130 - 1, and writes it in base 32. At 5
	 * bits per digit that is at most 26 characters, and fewer when the leading bits are zero.
	 */
	public static String generateRandomString() {
		SecureRandom sr = new SecureRandom();
		return new BigInteger(130, sr).toString(32);
	}

	/**
	 * Returns false until setCachedSoundcloudEnabled has stored a value, since false is the
	 * default for the read.
	 */
	public static boolean getCachedSoundcloudEnabled(Activity context) {
		Log.d("mobile17", "Checking cache...");
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()); 
	    boolean isEnabled = prefs.getBoolean(Constants.CACHE_SOUNDCLOUD_ENABLED, false);
	    Log.d("mobile17", "... Soundcloud cache says it's " + isEnabled);
		return isEnabled;
	}

	/**
	 * commit writes to storage synchronously, unlike apply, so this call blocks until the write
	 * finishes.
	 */
	public static void setCachedSoundcloudEnabled(Activity context, boolean enabled) {
		Log.d("mobile17", "Setting soundcloud enabled cache.");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(Constants.CACHE_SOUNDCLOUD_ENABLED, enabled);
		edit.commit();
	}
}
