/*
 * Pairs a US ETF category title with the ETF type strings under it, and makes it Parcelable so it
 * can travel between screens. Only the title and the types array cross the parcel, written and
 * read in that order.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;

/**
 * A US ETF category and the ETF types it holds.
 */
public class USETFCategory implements Parcelable {
    @Expose private String title;
    @Expose private String[] types;

    public String getTitle() {
        return title;
    }

    public String[] getTypes() {
        return types;
    }

    public USETFCategory(String title, String[] types) {
        this.title = title;
        this.types = types;
    }

    /**
     * Reads title, then the string array, mirroring writeToParcel. Changing the order on one side
     * only breaks unparcelling.
     */
    protected USETFCategory(Parcel in) {
        title = in.readString();
        types = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringArray(types);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<USETFCategory> CREATOR = new Creator<USETFCategory>() {
        @Override
        public USETFCategory createFromParcel(Parcel in) {
            return new USETFCategory(in);
        }

        @Override
        public USETFCategory[] newArray(int size) {
            return new USETFCategory[size];
        }
    };

}
