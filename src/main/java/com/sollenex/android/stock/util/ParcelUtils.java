/*
 * Writes nullable strings, booleans and dates into an Android Parcel and reads them back. Each
 * read must run in the same order as its matching write, because the values carry no tags.
 */
package com.sollenex.android.stock.util;

import android.os.Parcel;

import java.util.Date;

/**
 * Util for the parcel object.
 */
public class ParcelUtils {

	public static void writeStringToParcel(Parcel out, String value) {
        // A 1 or 0 int flag comes before the string, so null can be restored; a null writes only
        // the flag.
        if (value != null) {
            out.writeInt(1);
            out.writeString(value);
        } else {
            out.writeInt(0);
        }
    }

    public static String readStringFromParcel(Parcel in) {
        if (in.readInt() == 1) {
            return in.readString();
        } else {
            return null;
        }
    }

    public static void writeBooleanToParcel(Parcel out, boolean value) {
    	// The boolean is stored as a single byte, and any nonzero byte reads back as true.
    	out.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean readBooleanFromParcel(Parcel in) {
        return in.readByte() != 0;
    }

    public static void writeDateToParcel(Parcel out, Date date) {
        // A null date is written as 0, so it reads back as the epoch Date rather than null.
        long time = date == null ? 0 : date.getTime();
        out.writeLong(time);
    }

    public static Date readDateFromParcel(Parcel in) {
        return new Date(in.readLong());
    }
}
