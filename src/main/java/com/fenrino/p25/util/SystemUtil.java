package com.fenrino.p25.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Created as a field initializer in MainActivity, before the activity has a base context, so the
 * constructor only keeps the reference and the system service is looked up on each call.
 */
public class SystemUtil {

	private Context context;

	public SystemUtil(Context context) {
		this.context = context;
	}

	/**
	 * True when a running service has exactly this class name, for example
	 * "com.fenrino.p25.bluetooth.BlueToothServicesP25". Since API 26 getRunningServices only
	 * reports the caller's own services, which is all this is used for.
	 */
	public boolean isWorkedService(String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

}
