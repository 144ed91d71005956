/*
 * Returns the device identifier that the telephony system service reports for the given context.
 */
package co.torrafen.worldscope.app.lib.Util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class imei {
	
	public static String getImei(Context context) {
		  TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		  return telephonyManager.getDeviceId();
		}

}
