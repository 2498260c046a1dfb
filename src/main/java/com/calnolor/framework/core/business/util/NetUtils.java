/*
 * Returns true only when the connectivity service exists and reports an active network that is
 * available; otherwise false.
 */
package com.calnolor.framework.core.business.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	public static boolean isNetAvailable(Context pContext) {
		ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == cm) {
			return false;
		}

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (null != ni && ni.isAvailable()) {
			return true;
		}

		return false;
	}
}
