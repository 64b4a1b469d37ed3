/*
 * Holds one media-store video's id, file path, add date, duration, size and title, and carries it
 * between Android components as a Parcelable. The parcel constructor must read the fields in
 * exactly the order writeToParcel writes them.
 */
package com.zenvora.soop.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of the device's media store, returned by the video album; duration in milliseconds.
 */
public class VideoInfo implements Parcelable {
    public long mVideoId;
    public String mVideoFilePath;
    public String mVideoAddDate;
    public long mVideoDuration;
    public long mVideoSize;
    public String mVideoTitle;

    /**
     * The defaults mark an unfilled entry: id -1, zero numbers and empty strings rather than null.
     */
    public VideoInfo() {
        mVideoId = -1;
        mVideoFilePath = "";
        mVideoAddDate = "";
        mVideoDuration = 0;
        mVideoSize = 0;
        mVideoTitle = "";
    }

    /**
     * Reads long, string, string, long, long, string, matching writeToParcel step for step. A new
     * field must go at the same position in both methods, or every later value is read shifted.
     */
    protected VideoInfo(Parcel in) {
        mVideoId = in.readLong();
        mVideoFilePath = in.readString();
        mVideoAddDate = in.readString();
        mVideoDuration = in.readLong();
        mVideoSize = in.readLong();
        mVideoTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mVideoId);
        dest.writeString(mVideoFilePath);
        dest.writeString(mVideoAddDate);
        dest.writeLong(mVideoDuration);
        dest.writeLong(mVideoSize);
        dest.writeString(mVideoTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's parcel machinery looks up this static field by name to rebuild single instances
     * and arrays.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
