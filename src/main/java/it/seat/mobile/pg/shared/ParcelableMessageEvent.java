/*
 * Copies a Wearable MessageEvent's payload bytes, request id, path and source node into a
 * Parcelable, so the event can be carried inside Bundles or Intents.
 */
package it.seat.mobile.pg.shared;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.MessageEvent;

public class ParcelableMessageEvent implements Parcelable {
    public static final Creator<ParcelableMessageEvent> CREATOR = new Creator<ParcelableMessageEvent>() {
        @Override
        public ParcelableMessageEvent createFromParcel(Parcel in) {
            return new ParcelableMessageEvent(in);
        }

        @Override
        public ParcelableMessageEvent[] newArray(int size) {
            return new ParcelableMessageEvent[size];
        }
    };
    private final byte[] data;
    private final int requestId;
    private final String path;
    private final String sourceNodeId;

    /**
     * Takes the event's values once, at construction; later reads come from these fields.
     */
    public ParcelableMessageEvent(MessageEvent messageEvent) {
        this.data = messageEvent.getData();
        this.requestId = messageEvent.getRequestId();
        this.path = messageEvent.getPath();
        this.sourceNodeId = messageEvent.getSourceNodeId();
    }

    public int getRequestId() {
        return requestId;
    }

    public String getPath() {
        return path;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor's read order: bytes, request id,
        // path, node id. Reordering either side puts values into the wrong fields.
        dest.writeByteArray(this.data);
        dest.writeInt(this.requestId);
        dest.writeString(this.path);
        dest.writeString(this.sourceNodeId);
    }

    /**
     * Used by CREATOR. createByteArray returns null for a null array written by writeByteArray.
     */
    protected ParcelableMessageEvent(Parcel in) {
        this.data = in.createByteArray();
        this.requestId = in.readInt();
        this.path = in.readString();
        this.sourceNodeId = in.readString();
    }
}
