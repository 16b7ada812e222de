/*
 * Holds one per-type summary from querySummary: the type id and name, the read status, the latest
 * digest and the update time. It is Parcelable so it can be passed inside Bundles or Intents. The
 * Parcel constructor must read in the order writeToParcel writes: int, String, int, String, long.
 */
package com.sollenex.android.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class MessageSummary implements Parcelable {

    @Expose
    private int msgType;

    @Expose
    private String msgTypeName;

    @Expose
    private int msgStatus;

    @Expose
    private String msgDigest;

    @Expose
    private long utime;

    protected MessageSummary(Parcel in) {
        msgType = in.readInt();
        msgTypeName = in.readString();
        msgStatus = in.readInt();
        msgDigest = in.readString();
        utime = in.readLong();
    }

    public static final Creator<MessageSummary> CREATOR = new Creator<MessageSummary>() {
        @Override
        public MessageSummary createFromParcel(Parcel in) {
            return new MessageSummary(in);
        }

        @Override
        public MessageSummary[] newArray(int size) {
            return new MessageSummary[size];
        }
    };

    final public int getMsgType() {
        return msgType;
    }

    final public String getMsgTypeName() {
        return msgTypeName;
    }

    /**
     * A status of 0 counts as unread, and every other value, including unknown ones, counts as
     * read.
     */
    final public boolean isUnread() {
        return msgStatus == 0;
    }

    final public String getDigest() {
        return msgDigest;
    }

    final public long getUpdateTime() {
        return utime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor.
        dest.writeInt(msgType);
        dest.writeString(msgTypeName);
        dest.writeInt(msgStatus);
        dest.writeString(msgDigest);
        dest.writeLong(utime);
    }
}
