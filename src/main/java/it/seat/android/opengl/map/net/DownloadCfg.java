/*
 * Carries one download job inside an Intent by implementing Parcelable: a base URI, file names,
 * per-file timestamps and a destination directory name. The Parcel constructor and CREATOR rebuild
 * it on the receiving side.
 */
package it.seat.android.opengl.map.net;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

class DownloadCfg implements Parcelable{

	final Uri baseUriForRemoteConfig;
	final ArrayList<String> files;
	/**
	 * Indexed in step with files: timestamps[i] belongs to files.get(i).
	 */
	final long[] timestamps;
	final String destDir;

	DownloadCfg(Uri baseUriForRemoteConfig, String[] remoteConfigFiles, long[] timestamps, String destDir){
		this.baseUriForRemoteConfig = baseUriForRemoteConfig;
		this.files = new ArrayList<>(remoteConfigFiles.length);
		this.timestamps = timestamps;
		this.destDir = destDir;
		Collections.addAll(this.files, remoteConfigFiles);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields must be written in the same order the Parcel constructor reads them, or every
		// later field is read from the wrong position.
		dest.writeParcelable(this.baseUriForRemoteConfig, flags);
		dest.writeStringList(this.files);
		dest.writeLongArray(this.timestamps);
		dest.writeString(this.destDir);
	}

	protected DownloadCfg(Parcel in) {
		this.baseUriForRemoteConfig = in.readParcelable(Uri.class.getClassLoader());
		this.files = in.createStringArrayList();
		this.timestamps = in.createLongArray();
		this.destDir = in.readString();
	}

	public static final Parcelable.Creator<DownloadCfg> CREATOR = new Parcelable.Creator<DownloadCfg>() {
		@Override
		public DownloadCfg createFromParcel(Parcel source) {
			return new DownloadCfg(source);
		}

		@Override
		public DownloadCfg[] newArray(int size) {
			return new DownloadCfg[size];
		}
	};
}
