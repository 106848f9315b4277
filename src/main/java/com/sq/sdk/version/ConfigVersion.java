/*
 * setTelInfos builds a query-string tail once from the device identifier and this build's channel
 * values, and getVersion hands it out. Until setTelInfos runs, getVersion returns an empty string
 * and ANSITEID is null.
 */
package com.sq.sdk.version;

import android.content.Context;
import android.provider.Settings;

/**
 * This client's identity, appended to every request: the device's identifier first, then the
 * channel ids, the version, the soft id and the minimum SDK as key=value pairs.
 */
public class ConfigVersion {

	/**
	 * 站点id, the placeid sent by the update check.
	 */
	public static String ANSITEID;
	private static String version = "";

	/**
	 * placeid, fr and klink are string resource ids of this build's channel ids.
	 */
	public static void setTelInfos(Context context, int placeid, int fr, int klink, String rootPath,
			String versionInfo, String softId, String minSdk, long time) {
		// ANSITEID is set before the string is built, so both hold the same placeid afterwards.
		ANSITEID = context.getString(placeid);
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The identifier comes first with no key of its own, followed by the named pairs. For
		// example, identifier d1, placeid 7, fr 2, klink 3, version 1.0, softid 9 and minsdk 8
		// give d1&placeid=7&fr=2&klink=3&version=1.0&softid=9&minsdk=8.
		version = deviceId + "&placeid=" + ANSITEID + "&fr=" + context.getString(fr) + "&klink="
				+ context.getString(klink) + "&version=" + versionInfo + "&softid=" + softId
				+ "&minsdk=" + minSdk;
	}

	public static String getVersion() {
		return version;
	}
}
