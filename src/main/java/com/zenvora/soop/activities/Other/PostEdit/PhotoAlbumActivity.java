/*
 * Shows the device's images from MediaStore in a grid and returns the location of the one tapped.
 * Each onResume clears items, queries external images again with the highest _ID first, and
 * refreshes the grid adapter. Tapping a photo whose latitude and longitude are both nonzero puts
 * them and its mImageLocation into the launching intent, sets that intent as an OK result and
 * finishes. Any other photo opens a NoPositionDialog and the activity stays open.
 */
package com.zenvora.soop.activities.Other.PostEdit;

import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Toast;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PhotoArrayAdapter;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.dialogs.NoPositionDialog;
import com.zenvora.soop.structs.PhotoInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class PhotoAlbumActivity extends SuperActivity {
    NaviBarLayout lytNaviBar;
    GridView gridPhoto;
    PhotoArrayAdapter adapter;
    ArrayList<PhotoInfo> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_photo_album);
    }

    @Override
    protected void initializeActivity() { setup(); }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so photos added while the activity was away appear. The adapter
        // must already exist by then, so setupGrid has to run before the first onResume.
        updateView();
    }

    /* ---------------------------- Init Method ---------------------------- */

    void updateView() {
        getPhotoList();
        adapter.notifyDataSetChanged();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout)findViewById(R.id.lyt_navi_bar);
        gridPhoto = (GridView)findViewById(R.id.grid_photo);
        setupGrid();
    }

    void setupGrid() {
        adapter = new PhotoArrayAdapter(this, items);
        gridPhoto.setAdapter(adapter);
        adapter.setOnItemClickListener(new PhotoArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(PhotoInfo photoInfo) {
                // A coordinate of exactly 0 counts as missing, so a photo on the equator or the
                // prime meridian is treated as having no position.
                if(photoInfo.mLatitude != 0 && photoInfo.mLongtitude != 0) {
                    // The launching intent is reused as the result, so its original extras travel
                    // back along with the three gps_pos entries.
                    Intent intent = getIntent();
                    intent.putExtra("gps_pos_lat", photoInfo.mLatitude);
                    intent.putExtra("gps_pos_lon", photoInfo.mLongtitude);
                    intent.putExtra("gps_pos_addr", photoInfo.mImageLocation);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    NoPositionDialog noPositionDialog = new NoPositionDialog(PhotoAlbumActivity.this);
                    noPositionDialog.setData(PhotoAlbumActivity.this);
                    noPositionDialog.show();
                }
            }
        });
    }

    /* ---------------------------- Function Method ---------------------------- */

    /**
     * 사진의 정보를 items에 로드한다.
     * 위도, 경도가 중요하다.
     */
    void getPhotoList() {
        // Cleared first so that repeated resumes do not append duplicates.
        items.clear();
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.DATE_ADDED,
        };

        // Rows are ordered by _ID descending, so the most recently inserted ones come first. A
        // null cursor leaves items empty.
        Cursor imagecursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.ImageColumns._ID + " COLLATE LOCALIZED DESC");

        // moveToFirst returns false on an empty result, which skips the loop entirely.
        if (imagecursor != null && imagecursor.moveToFirst()) {
            int id = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int imageTitle = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int imageSize = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);

            int title = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
            int imagePath = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int imageWidth = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            int imageHeight = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            int imageLatitude = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE);
            int imageLongtitude = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE);
            int imageAddDate = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);

            do {
                PhotoInfo item = new PhotoInfo();
                String sPath = imagecursor.getString(imagePath);
                File file = new File(sPath);
                // Inside a do-while, continue jumps to the moveToNext check, so a row whose file
                // no longer exists is skipped without ending the loop.
                if(!file.exists()) continue;

                long longDate = imagecursor.getLong(imageAddDate);
                // DATE_ADDED holds seconds and Date takes milliseconds, so a stored 60 becomes
                // 60000 ms.
                Date date = new Date(longDate * 1000L);

                item.mImageId = imagecursor.getLong(id);
                item.mImageFilePath = imagecursor.getString(title);
                // Stored as Date.toString text, rendered in the default time zone.
                item.mImageAddDate = date.toString();
                item.mImageSize = imagecursor.getLong(imageSize);
                item.mImageTitle = sPath;
                item.mImageWidth = imagecursor.getInt(imageWidth);
                item.mImageHeight = imagecursor.getInt(imageHeight);
                item.mLatitude = imagecursor.getFloat(imageLatitude);
                item.mLongtitude = imagecursor.getFloat(imageLongtitude);
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(sPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error!", Toast.LENGTH_LONG).show();
                }
                items.add(item);
            } while (imagecursor.moveToNext());
        }

        if (imagecursor != null) {
            try {
                // Any exception from close is swallowed, so a failed close cannot interrupt the
                // reload.
                imagecursor.close();
            } catch (Exception e) {

            }
        }
    }
}
