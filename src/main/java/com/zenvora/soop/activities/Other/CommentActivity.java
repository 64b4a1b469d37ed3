/*
 * Loads the comment list for the item given in the launch extras and shows it through
 * CommentArrayAdapter, which reads the same comments list that the delegate refills. Sending
 * disables the send button and uploads the text Base64-encoded. On success it clears the field,
 * sets the result and reloads the whole list. A failed list load clears the list, covers it with
 * the network-error mask and restarts at the logo screen, while a failed write only shows the
 * message and re-enables sending.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.CommentArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.Msg.TxtInputBottomLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.structs.Comment;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

/**
 * Comments of a SooP (soop_or_post 0) or a post (1): the list and a field to write one. After a
 * written comment the result is RESULT_OK so the caller can reload its count.
 */
public class CommentActivity extends SuperActivity {

    public static final String KEY_SOOP_OR_POST = "soop_or_post";
    public static final String KEY_ITEM_ID = "item_id";

    NaviBarLayout lytNaviBar;
    ListView lstComment;
    MaskLayout lytMask;
    TxtInputBottomLayout lytInput;

    ArrayList<Comment> comments = new ArrayList<>();
    CommentArrayAdapter commentArrayAdapter;
    MainApplication app;

    /**
     * Defaults used when the extras are missing: a SooP with id -1, which is then sent to the
     * server as the item id.
     */
    int soop_or_post = 0;
    int item_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, because that call already runs initializeActivity
        // and the first list request with these ids.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            soop_or_post = bundle.getInt(KEY_SOOP_OR_POST, 0);
            item_id = bundle.getInt(KEY_ITEM_ID, -1);
        }

        app = (MainApplication) getApplication();

        super.onCreate(savedInstanceState, R.layout.activity_comment);
    }

    @Override
    protected void initializeActivity() {
        setup();
        updateView();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        lstComment = (ListView) findViewById(R.id.lst_comment);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);
        lytInput = (TxtInputBottomLayout) findViewById(R.id.lyt_input);

        // The adapter holds the comments list itself, so the delegate refills that list in place
        // rather than replacing it.
        commentArrayAdapter = new CommentArrayAdapter(this, comments);
        lstComment.setAdapter(commentArrayAdapter);

        setupInput();
    }

    void setupInput() {
        lytInput.setOnSendClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (lytInput.getContent().isEmpty()) {
                    Toast.makeText(CommentActivity.this, "내용이 없습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled until operateResult answers, so a second tap
                    // cannot send the same comment twice.
                    lytInput.setBtnSendEnabled(false);
                    CommManager.writeComment(delegate, app.userInfo.userId, soop_or_post, item_id, Util.getBase64String(lytInput.getContent()));
                }
            }
        });
        lytInput.setHintText("댓글을 입력하세요");
    }

    void updateView() {
        startProgress();
        CommManager.getCommentList(delegate, soop_or_post, item_id);
    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void commentListResult(int result, String message, ArrayList<Comment> commentList) {
            super.commentListResult(result, message, commentList);
            // The progress dialog from updateView is stopped here; operateResult leaves it alone
            // because writing never starts it.
            stopProgress();
            if (result == CommErrMgr.ERRCODE_NONE) {
                lytMask.hide();
                comments.clear();
                comments.addAll(commentList);
                commentArrayAdapter.notifyDataSetChanged();
            } else {
                comments.clear();
                commentArrayAdapter.notifyDataSetChanged();
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(CommentActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);
            // Re-enabled on both outcomes, so a failed write can be retried.
            lytInput.setBtnSendEnabled(true);
            if (result == CommErrMgr.ERRCODE_NONE) {
                lytInput.setContent("");
                // Set on each success, so the caller sees RESULT_OK if at least one comment was
                // written during this visit.
                setResult(RESULT_OK);
                // The list is reloaded from the server instead of being appended to locally, so
                // the new comment shows as the server returns it.
                updateView();
            } else {
                Toast.makeText(CommentActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
