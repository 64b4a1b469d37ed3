/*
 * Carries one media item's metadata between Android components as a Parcelable. writeToParcel
 * writes eleven fields, and the Parcel constructor reads them back in exactly the same order and
 * types; reordering or adding a field on only one side would shift every later value. CREATOR is
 * the static factory the Android Parcelable contract needs to rebuild instances.
 */
package com.zenvora.soop.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable {
    public long mImageId = 0;
    public String mImageAddDate = "";
    public String mImageTitle = "";
    public String mImageFilePath = "";
    public String mImageLocation = "";
    public long mImageSize = 0;
    public long mImageDuration = 0;
    public int mImageWidth = 0;
    public int mImageHeight = 0;
    public float mLatitude = 0;//좌표
    public float mLongtitude = 0;//좌표

    public PhotoInfo() {

    }

    /**
     * Protected, so outside callers rebuild instances through CREATOR. A string written as null
     * reads back as null, not as the empty default.
     */
    protected PhotoInfo(Parcel in) {
        mImageId = in.readLong();
        mImageAddDate = in.readString();
        mImageTitle = in.readString();
        mImageFilePath = in.readString();
        mImageLocation = in.readString();
        mImageSize = in.readLong();
        mImageDuration = in.readLong();
        mImageWidth = in.readInt();
        mImageHeight = in.readInt();
        mLatitude = in.readFloat();
        mLongtitude = in.readFloat();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mImageId);
        dest.writeString(mImageAddDate);
        dest.writeString(mImageTitle);
        dest.writeString(mImageFilePath);
        dest.writeString(mImageLocation);
        dest.writeLong(mImageSize);
        dest.writeLong(mImageDuration);
        dest.writeInt(mImageWidth);
        dest.writeInt(mImageHeight);
        dest.writeFloat(mLatitude);
        dest.writeFloat(mLongtitude);

    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
