package com.renlatia.maketones.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	public static boolean hasConnectivity(Context context, boolean roamingOK) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
			Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connectivity. A roaming network counts only with
		// roamingOK.
		if (networkInfo != null  &&
			networkInfo.isConnected() &&
			(roamingOK || !networkInfo.isRoaming())) {
			return true;
		} else {
			return false;
		}	
	}
}
