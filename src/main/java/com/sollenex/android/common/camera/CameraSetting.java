package com.sollenex.android.common.camera;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.base.ThemeManager;

import java.io.File;

/**
 * What CameraFragment is asked to take: the kind of picture ("back", "front", "portrait" with its
 * mask, "idCard" saved turned), the camera facing (0 back, 1 front), the hint, where the JPEG is
 * written and the longest side it may have (0 for no limit).
 */
public class CameraSetting implements Parcelable {
    public String type = "back";
    public String hint;
    public String path = new File(ThemeManager.getContext().getCacheDir(), "camera.jpg").getPath();
    public int facing;
    public int maxSize;

    public CameraSetting() {
    }

    protected CameraSetting(Parcel in) {
        type = in.readString();
        hint = in.readString();
        path = in.readString();
        facing = in.readInt();
        maxSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(hint);
        dest.writeString(path);
        dest.writeInt(facing);
        dest.writeInt(maxSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraSetting> CREATOR = new Creator<CameraSetting>() {
        @Override
        public CameraSetting createFromParcel(Parcel in) {
            return new CameraSetting(in);
        }

        @Override
        public CameraSetting[] newArray(int size) {
            return new CameraSetting[size];
        }
    };
}
