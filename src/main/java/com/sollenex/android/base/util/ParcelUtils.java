/*
 * Adds null-tolerant string and boolean encoding to Parcel. Each reader must be called in the same
 * order as its writer, because the values sit in the parcel's byte stream in order.
 */
package com.sollenex.android.base.util;

import android.os.Parcel;

public final class ParcelUtils {
    public static void writeNullableString(Parcel dest, String value) {
        // A 1 or 0 flag is written first, so readNullableString can restore null.
        if (value != null) {
            dest.writeInt(1);
            dest.writeString(value);
        } else {
            dest.writeInt(0);
        }
    }

    public static String readNullableString(Parcel src) {
        return src.readInt() == 1 ? src.readString() : null;
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte(value ? (byte) 1 : (byte) 0);
    }

    public static boolean readBoolean(Parcel src) {
        // Any nonzero byte reads as true.
        return src.readByte() != 0;
    }
}
