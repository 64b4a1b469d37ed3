/*
 * Reads the text field when the navigation bar's text button is tapped and refuses blank input
 * with a toast. Otherwise it builds a mailto intent whose address and subject come from string
 * resources and whose body is the text as typed.
 */
package com.zenvora.soop.activities.Other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;

/**
 * Inquiry screen: the typed text is handed to the device's mail app, addressed to the service.
 */
public class AskActivity extends SuperActivity {

    NaviBarLayout lytNaviBar;
    EditText txtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_ask);
    }

    @Override
    protected void initializeActivity() {
        setup();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        txtContent = (EditText) findViewById(R.id.txt_content);

        // The navigation bar's right text button becomes the send button, and its click is routed
        // to sendAsk.
        lytNaviBar.setRightBtnText("보내기");
        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                sendAsk();
            }
        });
    }

    void sendAsk() {
        String content = txtContent.getText().toString();
        // Only the check trims, so whitespace-only text is rejected while accepted text is sent
        // with its spaces kept.
        if (content.trim().isEmpty()) {
            Toast.makeText(this, "내용이 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.ask_mail_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ask_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // startActivity throws ActivityNotFoundException when no installed app handles mailto; it
        // is caught here so the screen stays open.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "메일 앱이 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
