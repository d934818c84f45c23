/*
 * Prepares the map library once per process: it moves remote configuration files downloaded in a
 * previous run into the internal assets directory. It re-copies the bundled assets when the app
 * version changed or the directory is missing. It then starts a service to download fresh
 * configuration and initialises the native map and bitmap factories. The move must precede the
 * version check, since a failed move resets the stored version and so forces the re-copy.
 */
package it.seat.android.opengl.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import it.seat.android.opengl.map.jni.OpenGlMapFactory;
import it.seat.android.opengl.map.model.BitmapDescriptorFactory;
import it.seat.android.opengl.map.net.RemoteConfigDownloader;
import it.seat.android.opengl.map.utils.AppMetaInfo;
import it.seat.android.opengl.map.utils.FileUtils;
import it.seat.android.opengl.map.utils.Ln;

import java.io.File;

/**
 * Defines methods required to initialize the Map Services for use by an application
 */
public class MapsInitializer {

	private static final String TAG = MapsInitializer.class.getSimpleName();

	/**
	 * Stores the version code of the last run whose assets were copied; -1 forces a fresh copy at
	 * the next initialize.
	 */
	private static final String PREFS_PKG_NAME = "PERSISTENT." + SeatMap.class.getName();
	private static final String PREFS_LAST_RUN_VERSIONCODE = "PREFS_LAST_RUN_VERSIONCODE";

	public static final String OPENGL_ASSET_DIR = "opengl";
	/**
	 * Downloads go to a per-version folder, e.g. version code 21 gives opengl/remotecfg.21 under
	 * the files directory.
	 */
	private static final String OPENGL_REMOTE_CFG_DIR = OPENGL_ASSET_DIR + File.separator + "remotecfg.%d";

	private static boolean isInitialized = false;

	private static String getRemoteCfgUriString(Context context) {
		return context.getString(R.string.sm_remotecfg_base_url);
	}

	private static File getAssetsDir(Context context) {
		return new File(context.getFilesDir(), MapsInitializer.OPENGL_ASSET_DIR);
	}

	private static File getRemoteCfgDestDir(Context context) {
		return new File(context.getFilesDir(), getRemoteCfgDestDirPath(context));
	}

	private static String getRemoteCfgDestDirPath(Context context) {
		return String.format(OPENGL_REMOTE_CFG_DIR, AppMetaInfo.getAppVersionCode(context));
	}

	/**
	 * Synchronized with a static flag, so only the first call does the work; the result is always
	 * 0.
	 */
	public synchronized static int initialize(Context context) {
		if (!isInitialized) {
			synchronized (RemoteConfigDownloader.class) {
				moveNewRemoteCfg(context);
			}
			synchronized (RemoteConfigDownloader.class) {
				checkExpandAssets(context);
				downloadRemoteConfig(context);
			}
			OpenGlMapFactory.init(context);
			BitmapDescriptorFactory.init(context);

			isInitialized = true;
		}
		return 0;
	}

	private static void checkExpandAssets(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_PKG_NAME, Context.MODE_PRIVATE);
		// -1 is the default on a first run, so the copy below runs then.
		int versionCode = prefs.getInt(PREFS_LAST_RUN_VERSIONCODE, -1);
		int thisVersionCode = AppMetaInfo.getAppVersionCode(context);

        File assetsDir = getAssetsDir(context);
		if ((versionCode != thisVersionCode)
		        || !assetsDir.exists()) {
			Ln.d(TAG, "upgrading from prevRunVersionCode (" + versionCode
			        + ") TO thisVersionCode (" + thisVersionCode + ")");

            // The version is stored only after the copy, so a copy cut short is retried at the
            // next start.
            FileUtils.deleteCache(context);
			assetsDir = checkCreateAssetFolder(context, assetsDir);
            FileUtils.copyAssetFolder(context.getAssets(), OPENGL_ASSET_DIR, assetsDir.getAbsolutePath(), AppMetaInfo.getAppTimeStamp(context));
			prefs.edit().putInt(PREFS_LAST_RUN_VERSIONCODE, thisVersionCode).apply();
		}
	}

	private static void moveNewRemoteCfg(Context context) {
		// On failure the stored version is reset to -1, so checkExpandAssets replaces the assets
		// from the bundle.
		boolean result = FileUtils.moveDirContent(getRemoteCfgDestDir(context), getAssetsDir(context));
		if (!result) {
			Ln.d(TAG, "moveDirContent failed");
			SharedPreferences prefs = context.getSharedPreferences(PREFS_PKG_NAME, Context.MODE_PRIVATE);
			prefs.edit().putInt(PREFS_LAST_RUN_VERSIONCODE, -1).apply();
		}
	}

	private static void downloadRemoteConfig(Context context) {
		String uriString = getRemoteCfgUriString(context);
		// An empty base URL resource skips the download.
		if (!TextUtils.isEmpty(uriString)) {
			Uri baseUriForRemoteConfig = Uri.parse(uriString);
			String[] remoteConfigsNames = context.getResources().getStringArray(R.array.sm_remotecfg_files);
			long[] timestamps = getOldRemoteConfigTimestamps(context, remoteConfigsNames);
			Intent intent = RemoteConfigDownloader.getIntent(context, baseUriForRemoteConfig, remoteConfigsNames, timestamps, getRemoteCfgDestDirPath(context));
			context.startService(intent);
		}
	}

	private static long[] getOldRemoteConfigTimestamps(Context context, String[] remoteConfigsNames) {
		File inInternalPath = getAssetsDir(context);
		long[] timestamps = new long[remoteConfigsNames.length];
		int i = 0;
		for (String filename : remoteConfigsNames) {
			File inAssetFile = new File(inInternalPath, filename);
			// File.lastModified gives 0 for a missing file, so configs not yet present get
			// timestamp 0.
			timestamps[i++] = inAssetFile.lastModified();
		}
		return timestamps;
	}

    private static File checkCreateAssetFolder(Context context, File assetsDir) {
		// An existing directory is deleted with its contents, then recreated empty by mkdirs at
		// the same path.
		if (assetsDir != null && assetsDir.isDirectory()) {
			FileUtils.deleteDir(assetsDir);
            assetsDir = getAssetsDir(context);
		}
		assetsDir.mkdirs();
        return assetsDir;
	}

}
