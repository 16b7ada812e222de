/*
 * Writes values to an Android Parcel and reads them back, with markers so that nulls and booleans
 * round-trip. Reads must follow the same order as the writes.
 */
package com.sollenex.android.common.json;

import android.os.Parcel;

import java.util.Date;

public final class ParcelUtils {
	public static void writeNullableString(Parcel p, String value) {
		if (value != null) {
			// A 1 marker precedes the text and a lone 0 marks null, so the reader consumes a
			// string only after it sees 1.
			p.writeInt(1);
			p.writeString(value);
		} else {
			p.writeInt(0);
		}
	}

	public static String readNullableString(Parcel p) {
		String value = null;
		if (p.readInt() == 1) {
			value = p.readString();
		}
		return value;
	}

	public static void writeBoolean(Parcel p, boolean value) {
		p.writeByte((byte) (value ? 1 : 0));
	}

	public static boolean readBoolean(Parcel p) {
		return p.readByte() != 0;
	}

	public static void writeDate(Parcel p, Date value) {
		// A null date is written as 0, and readDate always builds a Date, so null reads back as
		// the epoch.
		p.writeLong(value == null ? 0 : value.getTime());
	}

	public static Date readDate(Parcel p) {
		return new Date(p.readLong());
	}
}
