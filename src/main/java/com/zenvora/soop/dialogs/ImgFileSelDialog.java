/*
 * Shows a two-button dialog with a title and starts the media flows a host activity offers: camera
 * capture, gallery image pick and a video album screen. setData must run before show, since
 * onCreate reads the activity, texts and listener it stores, and setData also asks for any storage
 * or camera permission not yet granted. takePhoto creates an empty JPEG first and keeps its path
 * and content URI in public fields, so the activity can read them when the result returns under
 * request code 0.
 */
package com.zenvora.soop.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.Video.VideoAlbumActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.ResolutionUtility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImgFileSelDialog extends Dialog {

    public interface ButtonClickListener {
        void onPositiveClicked(ImgFileSelDialog dialog);
        void onNegativeClicked(ImgFileSelDialog dialog);
    }

    Activity activity = null;
    ButtonClickListener listener = null;
    TextView lblTitle = null;
    CustomButton posBtn = null;
    CustomButton negBtn = null;
    String title = "";
    String posBtnStr = "";
    String negBtnStr = "";
    public String currentPhotoPath;

    public Uri photoUri;

    private static final int MULTIPLE_PERMISSIONS = 101;
    private String[] permissions= {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Collects every listed permission not yet granted and requests them in one prompt. Returns
     * true only when none is missing; false means a request has just started and the answer
     * reaches the activity later under MULTIPLE_PERMISSIONS.
     */
    private boolean checkPermissions() {
        int result;
        List<String> permissionList = new ArrayList<>();
        for (String pm : permissions) {
            result = ContextCompat.checkSelfPermission(activity, pm);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(pm);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setData(final Activity activity, final String title, final String posBtnStr, final String negBtnStr, final ButtonClickListener listener) {
        this.activity = activity;
        // Spaces become no-break spaces so the title does not wrap between words; a null title
        // throws here.
        this.title = title.replace(" ", "\u00A0");
        this.posBtnStr = posBtnStr;
        this.negBtnStr = negBtnStr;
        this.listener = listener;

        // The result is not used, so the dialog opens whether or not the permissions are granted
        // yet.
        checkPermissions();
    }

    public ImgFileSelDialog(Context context) {
        super(context);
    }

    public ImgFileSelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ImgFileSelDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_img_sel);

        // Scaling to the screen needs the activity stored by setData.
        Point size = ResolutionUtility.getScreenSize(activity);
        ResolutionUtility.instance.iterateChild(findViewById(R.id.lyt_img_sel), size.x, size.y);

        lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblTitle.setText(title);

        posBtn = (CustomButton) findViewById(R.id.btn_ok);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPositiveClicked(ImgFileSelDialog.this);
                ImgFileSelDialog.this.dismiss();
            }
        });

        negBtn = (CustomButton) findViewById(R.id.btn_cancel);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNegativeClicked(ImgFileSelDialog.this);
                ImgFileSelDialog.this.dismiss();
            }
        });
        posBtn.setText(posBtnStr);
        negBtn.setText(negBtnStr);
        // An empty negative label hides that button, leaving one button; the label must not be
        // null.
        if (negBtnStr.isEmpty())
            negBtn.setVisibility(View.GONE);
    }

    private File createImageFile() throws IOException {

        // Only the time of day is used, e.g. 14:05:09 gives the prefix soop_140509_;
        // createTempFile adds digits, so two calls within one second still get distinct files.
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "soop_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/soop/");
        if (!storageDir.exists())
            storageDir.mkdirs();
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Set as a side effect so the caller can find the captured image after the camera returns.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            Toast.makeText(activity, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            return;
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The camera receives a content URI from this FileProvider authority, not a file path;
            // getUriForFile throws if the file lies outside the provider's configured paths.
            photoUri = FileProvider.getUriForFile(activity,
                    "com.zenvora.soop.provider",
                    photoFile);
            activity.grantUriPermission("com.android.camera", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // EXTRA_OUTPUT makes the camera write the full picture into photoFile.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(takePictureIntent, 0);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        // The picked image's URI returns under request code 1; convertImageUriToFile can turn it
        // into a path.
        activity.startActivityForResult(intent, 1);
    }

    public void selectVideo() {
        Intent intent = new Intent(activity, VideoAlbumActivity.class);
        intent.putExtra("anim_direction", 1);
        // The album screen returns its result under request code 2.
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Reads the DATA column of the first row as a file path, or returns null when the query has no
     * rows. The cursor is closed in finally on every path, including exceptions;
     * getColumnIndexOrThrow throws if the column is absent.
     */
    public static String convertImageUriToFile(Context context, Uri imageUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA,  MediaStore.Images.Media._ID };
            cursor = context.getContentResolver().query(imageUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return cursor.getString(column_index);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
