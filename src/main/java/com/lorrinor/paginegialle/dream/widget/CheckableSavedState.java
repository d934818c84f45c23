/*
 * Saves a view's checked flag with the superclass state so it survives save and restore:
 * writeToParcel writes the parent state and then the flag, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class CheckableSavedState extends View.BaseSavedState {
	boolean checked;

	CheckableSavedState(Parcelable superState) {
		super(superState);
	}

	CheckableSavedState(Parcel source) {
		super(source);
		// Reads only after super(source) has consumed the parent state; a null value here would
		// throw when unboxed to boolean.
		checked = (Boolean) source.readValue(null);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeValue(checked);
	}

	@Override
	public String toString() {
		return "CheckableLayout.CheckableSavedState{"
				+ Integer.toHexString(System.identityHashCode(this))
				+ " checked=" + checked + "}";
	}

	public static final Parcelable.Creator<CheckableSavedState> CREATOR = new Parcelable.Creator<CheckableSavedState>() {
		public CheckableSavedState createFromParcel(Parcel in) {
			return new CheckableSavedState(in);
		}

		public CheckableSavedState[] newArray(int size) {
			return new CheckableSavedState[size];
		}
	};
}
