/*
 * Shows a list of action rows whose visibility comes from a bit mask and reports the tapped action
 * to a listener as the matching flag value. setData stores the host activity and the mask before
 * show; setup then looks up the views, shows or hides each row, hides the divider under the last
 * visible row, reapplies the block label and binds the buttons. setup runs from onCreate, again
 * from every onStart, and from setMenuContent, so a changed mask or label takes effect on the next
 * of those calls. Only the close button dismisses the dialog.
 */
package com.zenvora.soop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.Util;

public class MenuDialog extends Dialog {

    public interface OnMenuItemClickListener {
        void onClicked(int menuItem);
    }

    /**
     * Each flag is a distinct power of two so flags combine with bitwise OR; for example MENU_EDIT
     * | MENU_REPORT is 5 and shows only the edit and report rows.
     */
    public static final int MENU_EDIT = 1;
    public static final int MENU_DEL = 2;
    public static final int MENU_REPORT = 4;
    public static final int MENU_TERMINATE = 8;
    public static final int MENU_INVITE = 16;
    public static final int MENU_FORCE_QUITE = 32;
    public static final int MENU_BLOCK = 64;

    SuperActivity activity = null;
    OnMenuItemClickListener itemClickListener = null;

    CustomButton btnEdit;
    CustomButton btnDel;
    CustomButton btnReport;
    CustomButton btnTerminate;
    CustomButton btnInvite;
    CustomButton btnForceQuit;
    CustomButton btnBlock;
    RelativeLayout lytEdit;
    RelativeLayout lytDel;
    RelativeLayout lytReport;
    RelativeLayout lytTerminate;
    RelativeLayout lytInvite;
    RelativeLayout lytForceQuit;
    RelativeLayout lytBlock;
    /**
     * lyts and imgUnders are parallel arrays: index i holds a row and the divider image under it,
     * in the same order as the flags from MENU_EDIT to MENU_BLOCK.
     */
    RelativeLayout[] lyts = new RelativeLayout[7];
    ImageView[] imgUnders = new ImageView[7];
    TextView lblBlock;

    CustomButton btnClose;
    /**
     * Kept so the label can be reapplied whenever setup runs again; setBlockString updates it.
     */
    String blockString = "차단하기";

    /**
     * Bit mask of the rows to show; 0 hides every row.
     */
    int menu = 0;

    public MenuDialog(Context context) {
        super(context);
    }

    public MenuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MenuDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(SuperActivity activity, int menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_menu);
        setup();

        // Needs the activity from setData, so setData must come before the dialog is shown.
        Util.reviseLayout(findViewById(R.id.lyt_content), activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs setup again on each show, so the rows and label follow any mask or text set since
        // the last show.
        setup();
    }

    /**
     * Looks up every view and rebinds the buttons on each call; it relies on the layout set in
     * onCreate.
     */
    void setup() {
        lytEdit = (RelativeLayout) findViewById(R.id.lyt_edit);
        lytDel = (RelativeLayout) findViewById(R.id.lyt_del);
        lytReport = (RelativeLayout) findViewById(R.id.lyt_report);
        lytTerminate = (RelativeLayout) findViewById(R.id.lyt_terminate);
        lytInvite = (RelativeLayout) findViewById(R.id.lyt_invite);
        lytForceQuit = (RelativeLayout) findViewById(R.id.lyt_forcequit);
        lytBlock = (RelativeLayout) findViewById(R.id.lyt_block);

        lyts[0] = lytEdit;
        lyts[1] = lytDel;
        lyts[2] = lytReport;
        lyts[3] = lytTerminate;
        lyts[4] = lytInvite;
        lyts[5] = lytForceQuit;
        lyts[6] = lytBlock;

        imgUnders[0] = (ImageView) findViewById(R.id.img_under_1);
        imgUnders[1] = (ImageView) findViewById(R.id.img_under_2);
        imgUnders[2] = (ImageView) findViewById(R.id.img_under_3);
        imgUnders[3] = (ImageView) findViewById(R.id.img_under_4);
        imgUnders[4] = (ImageView) findViewById(R.id.img_under_5);
        imgUnders[5] = (ImageView) findViewById(R.id.img_under_6);
        imgUnders[6] = (ImageView) findViewById(R.id.img_under_7);

        btnEdit = (CustomButton) findViewById(R.id.btn_edit);
        btnDel = (CustomButton) findViewById(R.id.btn_delete);
        btnReport = (CustomButton) findViewById(R.id.btn_report);
        btnTerminate = (CustomButton) findViewById(R.id.btn_terminate);
        btnInvite = (CustomButton) findViewById(R.id.btn_invite);
        btnForceQuit = (CustomButton) findViewById(R.id.btn_forcequit);
        btnBlock = (CustomButton) findViewById(R.id.btn_block);
        lblBlock = (TextView) findViewById(R.id.lbl_block);

        // Each row is tested with its own flag; bits outside the seven flags are ignored.
        if ((menu & MENU_EDIT) != 0)
            lytEdit.setVisibility(View.VISIBLE);
        else
            lytEdit.setVisibility(View.GONE);
        if ((menu & MENU_DEL) != 0)
            lytDel.setVisibility(View.VISIBLE);
        else
            lytDel.setVisibility(View.GONE);
        if ((menu & MENU_REPORT) != 0)
            lytReport.setVisibility(View.VISIBLE);
        else
            lytReport.setVisibility(View.GONE);
        if ((menu & MENU_TERMINATE) != 0)
            lytTerminate.setVisibility(View.VISIBLE);
        else
            lytTerminate.setVisibility(View.GONE);
        if ((menu & MENU_INVITE) != 0)
            lytInvite.setVisibility(View.VISIBLE);
        else
            lytInvite.setVisibility(View.GONE);
        if ((menu & MENU_FORCE_QUITE) != 0)
            lytForceQuit.setVisibility(View.VISIBLE);
        else
            lytForceQuit.setVisibility(View.GONE);
        if ((menu & MENU_BLOCK) != 0)
            lytBlock.setVisibility(View.VISIBLE);
        else
            lytBlock.setVisibility(View.GONE);

        // Hide the divider under the last visible item, after showing every divider again
        for (ImageView imgUnder : imgUnders)
            imgUnder.setVisibility(View.VISIBLE);
        // Scans from the last row upward; for mask 5 (edit and report) index 2 is the first
        // visible one, so only the divider under report is hidden. With no visible rows every
        // divider stays shown.
        for (int i = lyts.length - 1; i >= 0; i--)
            if (lyts[i].getVisibility() == View.VISIBLE) {
                imgUnders[i].setVisibility(View.GONE);
                break;
            }

        btnClose = (CustomButton) findViewById(R.id.btn_close);

        lblBlock.setText(blockString);
        setupBtn();
    }

    void setupBtn() {

        btnClose.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialog.this.dismiss();
            }
        });

        // Action buttons report their flag value but do not dismiss the dialog; the listener
        // decides whether to close it. Taps are dropped when no listener is set.
        btnEdit.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClicked(MENU_EDIT);
            }
        });

        btnDel.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClicked(MENU_DEL);
            }
        });

        btnReport.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClicked(MENU_REPORT);
            }
        });

        btnTerminate.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClicked(MENU_TERMINATE);
            }
        });

        btnInvite.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClicked(MENU_INVITE);
            }
        });

        btnForceQuit.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClicked(MENU_FORCE_QUITE);
            }
        });

        btnBlock.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClicked(MENU_BLOCK);
            }
        });
    }

    /**
     * Replaces the mask and rebuilds the rows right away; since setup looks up views, call this
     * only after the dialog has been created.
     */
    public void setMenuContent(int menu) {
        this.menu = menu;
        setup();
    }

    /**
     * Before the views exist lblBlock is null, so only the stored text changes and setup applies
     * it later; afterwards the label updates at once.
     */
    public void setBlockString(String blockStr) {
        if (lblBlock != null)
            lblBlock.setText(blockStr);
        blockString = blockStr;
    }
}
