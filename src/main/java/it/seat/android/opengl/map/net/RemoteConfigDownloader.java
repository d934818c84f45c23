/*
 * Runs config downloads as an IntentService. getIntent() packs the job into a DownloadCfg extra,
 * and onHandleIntent() unpacks it on the service's worker thread and calls downloadRemotesCfg().
 * Files are fetched into an emptied private temp directory first. They are moved over the
 * destination only once every file has succeeded, so a failed download leaves the previous
 * destination contents in place.
 */
package it.seat.android.opengl.map.net;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import it.seat.android.opengl.map.jni.HttpClient;
import it.seat.android.opengl.map.utils.FileUtils;
import it.seat.android.opengl.map.utils.Ln;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RemoteConfigDownloader extends IntentService {

	private static final String PREFIX = "it.seat.android.opengl.map.";
	private static final String TAG = "RemoteConfigDownloader";
	private static final String EXTRA_CFG = PREFIX + "EXTRA_CFG";

	public RemoteConfigDownloader() {
		super(TAG);
	}

	public static Intent getIntent(Context context, Uri baseUriForRemoteConfig, String[] cfgFiles, long[] timestamps, String destDir){
		Intent i = new Intent(context, RemoteConfigDownloader.class);
		i.putExtra(EXTRA_CFG, new DownloadCfg(baseUriForRemoteConfig, cfgFiles, timestamps, destDir));
		return i;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final DownloadCfg cfg = intent.getParcelableExtra(EXTRA_CFG);
			if (cfg != null)
				this.downloadRemotesCfg(cfg.baseUriForRemoteConfig, cfg.files, cfg.timestamps, cfg.destDir);
		}
	}

	private void downloadRemotesCfg(Uri baseUri, List<String> files, long[] timestamps, String destDirName) {
		Ln.d(TAG, "downloadRemotesCfg() called with: baseUri = [" + baseUri + "],\n\t files = [" + files + "],\n\t destDirName = [" + destDirName + "]");
		final String TMP_DIR_NAME = TAG + ".downloading";
		// Deleting and then calling getDir again yields a fresh, empty temp directory, since
		// getDir creates the directory when it is missing.
		FileUtils.deleteDir(getDir(TMP_DIR_NAME, Context.MODE_PRIVATE));
		File tmpDir = getDir(TMP_DIR_NAME, Context.MODE_PRIVATE);
		File destDir = new File(getFilesDir(), destDirName);

		try {
			int top = 0;
			for (String file : files) {
				// timestamps must hold at least files.size() entries; each is passed with the file
				// at the same index.
				HttpClient.downloadFile(baseUri.buildUpon().appendPath(file).build(), tmpDir, timestamps[top]);
				top++;
			}
		} catch (IOException e) {
			Ln.e(TAG, "downloadRemotesCfg error during download", e);
			tmpDir.delete();
			return;
		}

		// Replace the destination dir with the temp dir :
		synchronized (RemoteConfigDownloader.class) {
			if (destDir.exists()) {
				if (!FileUtils.deleteDir(destDir)) {
					Ln.w(TAG, "downloadRemotesCfg cant delete remote config dir to replace it.");
				}
			}
			boolean isRenamed = tmpDir.renameTo(destDir);
			if (!isRenamed) {
				Ln.w(TAG, "downloadRemotesCfg cant rename remote config dir.");
			}
		}
	}
}
