/*
 * Presents four share buttons, each sending the Soop given to setInfo to one target and then
 * closing the dialog. KakaoTalk goes through the Kakao link builder, Facebook through the
 * activity, Twitter through a tweet-intent URL, and Instagram through a downloaded image file.
 * setData and setInfo must be called before any button is tapped, since every share path reads
 * activity and m_soop. The Instagram path is asynchronous: an AsyncTask fetches map_image on a
 * background thread, then on the UI thread writes it to a fixed external-storage file and launches
 * Instagram with that file.
 */
package com.zenvora.soop.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.kakao.KakaoLink;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

public class ShareDialog extends Dialog
{
    SuperActivity activity;

    ImageView imgKakao;
    ImageView imgFacebook;
    ImageView imgTwitter;
    ImageView imgInstagram;

    CustomButton    btnKakao;
    CustomButton    btnFacebook;
    CustomButton    btnTwitter;
    CustomButton    btnInstagram;

    public ShareDialog(Context context)
    {
        super(context);
    }

    public ShareDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    protected ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public void setData(SuperActivity activity)
    {
        this.activity  = activity;
    }

    Soop    m_soop;

    public void setInfo(Soop soop)
    {
        m_soop  = soop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_share);
        // setup must follow setContentView so that findViewById can find the layout's views.
        setup();


        Util.reviseLayout(this.findViewById(R.id.lyt_content), this.activity);
    }

    void setup()
    {
        imgKakao = (ImageView)findViewById(R.id.img_kakao);
        imgFacebook = (ImageView)findViewById(R.id.img_facebook);
        imgTwitter = (ImageView)findViewById(R.id.img_twitter);
        imgInstagram = (ImageView)findViewById(R.id.img_instagram);

        btnKakao = (CustomButton)findViewById(R.id.btn_kakao);
        btnFacebook = (CustomButton)findViewById(R.id.btn_facebook);
        btnTwitter = (CustomButton)findViewById(R.id.btn_twitter);
        btnInstagram = (CustomButton)findViewById(R.id.btn_instagram);

        // The icons are tagged here, in setup, which runs before reviseLayout in onCreate, so the
        // tag is already present when the layout is revised.
        imgKakao.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgFacebook.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgTwitter.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgInstagram.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        setupBtn();
    }

    void setupBtn()
    {
        btnKakao.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                shareKakao();
                ShareDialog.this.dismiss();
            }
        });
        btnFacebook.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v)
            {
                shareFacebook();
                ShareDialog.this.dismiss();
            }
        });
        btnInstagram.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // shareInstagram only starts the download, so the dialog is dismissed while the
                // task is still running; the task keeps using the outer fields and launches
                // Instagram afterwards.
                shareInstagram();
                ShareDialog.this.dismiss();
            }
        });
        btnTwitter.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter();
                ShareDialog.this.dismiss();
            }
        });
    }

    /**
     * These replace the handlers installed by setupBtn. They must be called after onCreate, since
     * the button fields are null until setup runs. A replacement handler does not share or dismiss
     * unless it does so itself.
     */
    public void setOnKakaoClickListener(CustomButton.OnCustomBtnClickListener l)
    {
        btnKakao.setOnCustomBtnClickListener(l);
    }
    public void setOnInstagramClickListener(CustomButton.OnCustomBtnClickListener l)
    {
        btnInstagram.setOnCustomBtnClickListener(l);
    }
    public void setOnTwitterClickListener(CustomButton.OnCustomBtnClickListener l)
    {
        btnTwitter.setOnCustomBtnClickListener(l);
    }
    public void setOnFacebookClickListener(CustomButton.OnCustomBtnClickListener l)
    {
        btnFacebook.setOnCustomBtnClickListener(l);
    }

    private void shareKakao()
    {
        try
        {
            // Any exception from building or sending the Kakao message is caught and only printed,
            // so the click handler still dismisses the dialog.
            final KakaoLink kakaoLink = KakaoLink.getKakaoLink(activity);
            final KakaoTalkLinkMessageBuilder messageBuilder =
                    kakaoLink.createKakaoTalkLinkMessageBuilder();

            messageBuilder.addText(m_soop.title);
            // Passes the image URL with 800 and 800 as the width and height arguments.
            messageBuilder.addImage(m_soop.map_image, 800, 800);
            messageBuilder.addAppButton("앱 실행");

            kakaoLink.sendMessage(messageBuilder.build(), activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void shareFacebook()
    {
        activity.shareFacebook(m_soop);
    }

    private void shareTwitter()
    {
        String    url = null;
        try
        {
            // Title and image URL are joined by a newline and encoded as one text parameter; for
            // example, title "Walk" with image "a/b.png" becomes text=Walk%0Aa%2Fb.png.
            url = String.format("http://twitter.com/intent/tweet?text=%s", URLEncoder.encode(m_soop.title + "\n" + m_soop.map_image, "utf-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(i);
    }

    private void shareInstagram()
    {
        // The string argument is ignored: doInBackground takes the URL from m_soop instead.
        new ShareDialog.OpenHttpConnection().execute("");
    }

    private void shareInstarProc()
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        // 저장된 이미지 파일 경로
        Uri img = Uri.fromFile(new File("/sdcard/soop/download.png"));

        try
        {
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, img);
            share.putExtra(Intent.EXTRA_TEXT, "텍스트는 지원하지 않음!");
            // Limiting the intent to the Instagram package makes startActivity throw
            // ActivityNotFoundException when that app is absent, and the next catch handles it by
            // opening the store page.
            share.setPackage("com.instagram.android");

            activity.startActivity(share);
        }
        catch (ActivityNotFoundException ex)
        {
            // 인스타그램이 없으면 스토어 페이지로 이동
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android&hl=ko"));
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Downloads off the UI thread in doInBackground. onPostExecute then writes the file and starts
     * the Instagram share back on the UI thread, so the launch happens only after the write step.
     */
    private class OpenHttpConnection extends AsyncTask<String, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String... params)
        {
            Bitmap mBitmap = null;
            // Reads m_soop when the task runs, not when it was created.
            String  url_name = m_soop.map_image;
            InputStream in = null;
            try
            {
                in = new URL(url_name).openStream();
                // decodeStream yields null for data it cannot decode as an image, and a failed
                // connection leaves mBitmap null as well.
                mBitmap = BitmapFactory.decodeStream(in);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // A failure while closing is only printed, so it cannot replace the returned
                // bitmap.
                try { if (in != null) in.close(); } catch (Exception e) { e.printStackTrace(); }
            }
            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            File file = new File("/sdcard/soop/download.png");
            File dir = new File("/sdcard/soop/");

            // Creates the folder, with any missing parents, only when it is absent.
            if(!dir.exists())
            {
                dir.mkdirs();
            }

            OutputStream os = null;
            try {
                // createNewFile simply returns false when the file already exists, and
                // FileOutputStream then truncates it, so each share overwrites the previous
                // download.
                file.createNewFile();
                os = new FileOutputStream(file);
                // 50 is the quality setting on the 0 to 100 scale that compress takes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // shareInstarProc reads the same fixed path that was written above.
            shareInstarProc();
        }
    }


}
