/*
 * Lists the device's videos from MediaStore in a grid and returns the one the user taps to the
 * calling activity. items is the shared list: getVideoList clears and refills it from a fresh
 * query on every onResume, and updateView then notifies the adapter that setupGrid built over that
 * same list. On a tap, the chosen VideoInfo and the path of a JPEG thumbnail go into the result
 * intent before the activity closes. Thumbnail files are kept under a soop folder on external
 * storage and are built from the video's MediaStore id only when the file is missing.
 */
package com.zenvora.soop.activities.Video;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.VideoArrayAdapter;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.structs.VideoInfo;
import com.zenvora.soop.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class VideoAlbumActivity extends SuperActivity {

    /**
     * Result extras: KEY_THUMB_RET holds the thumbnail's absolute path, or an empty string when
     * none could be made; KEY_VIDEO_RET holds the chosen VideoInfo.
     */
    public static final String KEY_THUMB_RET = "thumb"; // String
    public static final String KEY_VIDEO_RET = "video"; // VideoInfo

    /**
     * This same list instance is passed to the adapter in setupGrid, so refilling it in place is
     * what the grid shows after notifyDataSetChanged.
     */
    ArrayList<VideoInfo> items = new ArrayList<>();
    VideoArrayAdapter adapter;

    ImageLoader imageLoader;

    // view
    NaviBarLayout lytNaviBar;
    GridView gridVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_video_album);
    }

    @Override
    protected void initializeActivity() {
        // setup view and listener
        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // reload the video list
        updateView();
    }

    /**
     * Needs the adapter from setupGrid. Re-querying on every resume picks up videos added while
     * the activity was in the background.
     */
    void updateView() {

        getVideoList();

        adapter.notifyDataSetChanged();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        gridVideo = (GridView) findViewById(R.id.grid_video);

        setupGrid();

    }

    /**
     * Configures the global ImageLoader singleton with an unlimited disk cache, a weak-reference
     * memory cache, and RGB_565 bitmaps scaled exactly. Every exception is swallowed, so the
     * activity continues whether or not this setup succeeds.
     */
    private void initImageLoader() {
        try {
            String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
            new File(CACHE_DIR).mkdirs();

            File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(), CACHE_DIR);

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    getBaseContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .discCache(new UnlimitedDiskCache(cacheDir))
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception e) {
        }
    }

    public void getVideoList() {
        // Cleared first so each call replaces the list rather than appending a second copy of the
        // same rows.
        items.clear();

        // get the content resolver
        ContentResolver cr = getContentResolver();

        long videoId = -1;
        long size = -1;
        long duration = -1;
        String path = null;
        String title = null;
        String addDate = null;

        VideoInfo info;

        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,MediaStore.Video.Media.RESOLUTION};

        // Sorted by _ID in descending order, so rows with the highest ids come first.
        Cursor cursor = MediaStore.Images.Media.query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media._ID + " COLLATE LOCALIZED DESC");

        // A null cursor or an empty result leaves items empty.
        if (cursor != null && cursor.moveToFirst()) {
            int pathIndex = -1;
            int videoIdIndex = -1;
            int titleIndex = -1;
            int sizeIndex = -1;
            int durationIndex = -1;
            int addDateIndex = -1;

            videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            pathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            addDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
            cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);

            do {
                info = new VideoInfo();

                // path
                String videoPath = cursor.getString(pathIndex);
                // DATE_ADDED is stored in seconds; multiplying by 1000 gives the milliseconds that
                // Date expects, so 90 becomes 90000.
                long date = cursor.getLong(addDateIndex) * 1000;

                Date add_date = new Date(date);

                videoId = cursor.getLong(videoIdIndex);
                // createThumbFile builds the thumbnail name from mVideoFilePath.
                path = videoPath;
                // The date is kept as Date.toString text in the device's time zone, not as a
                // number.
                addDate = add_date.toString();
                duration = cursor.getLong(durationIndex);
                size = cursor.getLong(sizeIndex);
                title = cursor.getString(titleIndex);

                info.mVideoId = videoId;
                info.mVideoFilePath = path;
                info.mVideoAddDate = addDate;
                info.mVideoDuration = duration;
                info.mVideoSize = size;

                info.mVideoTitle = title;

                items.add(info);

            } while (cursor.moveToNext());
        }

        // Errors on close are ignored; by this point the list is already filled.
        if (cursor != null)
            try {
                cursor.close();
            } catch (Exception e) {
            }
    }

    void setupGrid() {
        adapter = new VideoArrayAdapter(VideoAlbumActivity.this, items);
        gridVideo.setAdapter(adapter);

        // Whether createThumbFile throws an IOException or returns null, the result is still
        // RESULT_OK, with an empty thumbnail path.
        adapter.setOnItemClickListener(new VideoArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(VideoInfo info) {

                Intent intent = new Intent();
                intent.putExtra(KEY_VIDEO_RET, info);
                try {
                    File ret = createThumbFile(info);
                    intent.putExtra(KEY_THUMB_RET, ret != null ? ret.getAbsolutePath() : "");
                } catch (IOException e) {
                    intent.putExtra(KEY_THUMB_RET, "");
                    e.printStackTrace();
                }
                setResult(RESULT_OK, intent);
                popOverCurActivityAnimated();
            }
        });

        // For Thumnail Image
        initImageLoader();
    }

    /**
     * Builds the thumbnail name by appending .jpg to the video's full stored path under the soop
     * folder. An existing file is returned as it is; otherwise a bitmap is taken from the video id
     * and saved, and null is returned if the save reports failure.
     */
    private File createThumbFile(VideoInfo info) throws IOException {
        String file_name = info.mVideoFilePath;

        String dir_name = Environment.getExternalStorageDirectory() + "/soop/";
        File directory = new File(dir_name);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File thumbFile = new File(dir_name + file_name + ".jpg");

        if (thumbFile.exists()) {
            return thumbFile;
        }

        // 없으면 만들어준다.
        Bitmap thumb = Util.getVideoThumbBmp(this, info.mVideoId);
        if (Util.saveBitmapToFileCache(thumb, dir_name + file_name + ".jpg", false, true)) {
            return new File(dir_name + file_name + ".jpg");
        }

        return null;
    }
}
