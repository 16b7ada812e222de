/*
 * Holds one inbox message from the type-list reply and lets it travel between Android components
 * as a Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them: title, type, time, digest, content, url. Any field that is added or moved must therefore
 * change in both places together.
 */
package com.sollenex.android.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class InboxMessage implements Parcelable {

    @Expose
    private String msgTitle;

    @Expose
    private String msgType;

    @Expose
    private long msgTime;

    @Expose
    private String msgDigest;

    @Expose
    private String msgContent;

    @Expose
    private String msgUrl;

    protected InboxMessage(Parcel in) {
        msgTitle = in.readString();
        msgType = in.readString();
        msgTime = in.readLong();
        msgDigest = in.readString();
        msgContent = in.readString();
        msgUrl = in.readString();
    }

    public static final Creator<InboxMessage> CREATOR = new Creator<InboxMessage>() {
        @Override
        public InboxMessage createFromParcel(Parcel in) {
            return new InboxMessage(in);
        }

        @Override
        public InboxMessage[] newArray(int size) {
            return new InboxMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgTitle);
        dest.writeString(msgType);
        dest.writeLong(msgTime);
        dest.writeString(msgDigest);
        dest.writeString(msgContent);
        dest.writeString(msgUrl);
    }

    public final String getTitle() {
        return msgTitle;
    }

    /**
     * Returns msgTime exactly as received, with no unit conversion here.
     */
    public final long getTime() {
        return msgTime;
    }

    public final String getDigest() {
        return msgDigest;
    }

    public final String getContent() {
        return msgContent;
    }

    public final String getUrl() {
        return msgUrl;
    }
}
