/*
 * A bottom menu for the post editor that shows one of five bars at a time: a main bar of buttons,
 * an image bar, and three input bars for a rating, an amount of money with a unit, and a time with
 * a unit. The main bar's rate, money and time buttons open the matching input bar pre-filled from
 * the public fields rate, money, money_unit, time and time_unit. Each input bar's return button
 * parses what was typed back into those fields and goes back to the main bar. Text watchers and
 * the rating listener also keep the fields current while the user edits. Callers read the fields,
 * switch bars through the show methods, and attach their own handlers to the camera, gallery and
 * trash buttons.
 */
package com.zenvora.soop.controls.CustomLayout.PostEdit;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.adapters.SpinnerArrayAdapter;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.RatingView.RatingView;
import com.zenvora.soop.misc.ConstManager;
import com.zenvora.soop.utils.ResolutionUtility;

import java.util.ArrayList;
import java.util.Locale;

public class PostEditBottomMenuLayout extends LinearLayout {
    /**
     * The STATE values double as indexes into bars, so they must stay 0 to 4.
     */
    public static final int STATE_RATE = 0;
    public static final int STATE_MONEY = 1;
    public static final int STATE_TIME = 2;
    public static final int STATE_MAIN = 3;
    public static final int STATE_IMG = 4;

    LinearLayout lytRateBar;

        LinearLayout lytRateControl;
            CustomButton btnRateReturn;
            TextView lblRate;

    LinearLayout lytMoneyBar;

        CustomButton btnMoneyReturn;
        EditText txtMoney;
        public Spinner spinnerMoney;

    LinearLayout lytTimeBar;

        CustomButton btnTimeReturn;
        EditText txtTime;
        public Spinner spinnerTime;

    RelativeLayout lytMainBar;

        CustomButton btnCamera;
        CustomButton btnVideo;
        CustomButton btnRate;
        CustomButton btnMoney;
        CustomButton btnTime;

    RelativeLayout lytImgBar;

        CustomButton btnGallery;
        CustomButton btnTrash;

    /**
     * Index of the bar currently shown; it starts on the main bar, which setup() displays through
     * its final updateMenu() call.
     */
    int state = STATE_MAIN;
    /**
     * Holds the five bar views, filled in setup() before the first updateMenu() call, which would
     * otherwise hit null entries.
     */
    View[] bars = new View[5];

    RatingView ratingBar;

    /**
     * Values the input bars edit. money_unit and time_unit are positions in the money and time
     * spinners, not amounts, and the rating listener rounds rate to one decimal place.
     */
    public double rate = 0.0;
    public int money = 0;
    public int money_unit = 0;
    public int time = 0;
    public int time_unit = 0;

    Context context;

    SpinnerArrayAdapter moneyAdapter;
    SpinnerArrayAdapter timeAdapter;

    public PostEditBottomMenuLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PostEditBottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PostEditBottomMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) initAttributes(context, attrs);

        // Inflation must come before setup(), which looks up every child by id in the inflated
        // layout.
        inflate(context, R.layout.item_post_edit_bottom_menu, this);

        setup();

        // Done last, so the layout handed to ResolutionUtility already holds the rating view that
        // setup() adds.
        Point screen = ResolutionUtility.getScreenSize(context);
        ResolutionUtility.instance.iterateChild(this, screen.x, screen.y);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    private void setup(){
        lytRateBar = (LinearLayout)findViewById(R.id.lyt_rate_bar);
        lytRateControl = (LinearLayout)findViewById(R.id.lyt_rate_control);
        btnRateReturn = (CustomButton)findViewById(R.id.btn_rate_return);
        lblRate = (TextView)findViewById(R.id.lbl_rate);

        lytMoneyBar = (LinearLayout)findViewById(R.id.lyt_money_bar);
        btnMoneyReturn = (CustomButton)findViewById(R.id.btn_money_return);
        txtMoney = (EditText) findViewById(R.id.txt_money);
        // Keeps money in step with each edit, so it is current even if the bar is left without
        // pressing its return button.
        txtMoney.addTextChangedListener(new TextWatcher() { // 콜백 설정

            @Override
            public void afterTextChanged(Editable s) {
                // 텍스트와 변화가 끝났을 경우
                try {
                    String str = s.toString().replaceAll(",", "");
                    // Grouping commas are stripped first, so "1,500" gives 1500. Text that still
                    // isn't a whole number, such as an empty field, throws and leaves money
                    // unchanged.
                    money = new Integer(str);
                }catch (Exception ex){
                }

                // spinnerMoney is assigned further down, but this watcher only runs on text
                // changes, which come after setup() has assigned it.
                money_unit = spinnerMoney.getSelectedItemPosition();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 텍스트가 변화되고 있을 경우
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 텍스트가 변화되기 전
            }
        });

        spinnerMoney = (Spinner) findViewById(R.id.spinner_money);

        lytTimeBar = (LinearLayout)findViewById(R.id.lyt_time_bar);
        btnTimeReturn = (CustomButton)findViewById(R.id.btn_time_return);
        txtTime = (EditText) findViewById(R.id.txt_time);
        // Parses the same way as the money watcher: commas are removed, and text that isn't a
        // whole number leaves time unchanged.
        txtTime.addTextChangedListener(new TextWatcher() { // 콜백 설정
            @Override
            public void afterTextChanged(Editable s) {
                // 텍스트와 변화가 끝났을 경우
                try {
                    String str = s.toString().replaceAll(",", "");
                    time = new Integer(str);
                }catch (Exception ex){
                }

                time_unit = spinnerTime.getSelectedItemPosition();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 텍스트가 변화되고 있을 경우
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 텍스트가 변화되기 전
            }
        });

        spinnerTime = (Spinner) findViewById(R.id.spinner_time);

        lytMainBar = (RelativeLayout)findViewById(R.id.lyt_main_bar);
        btnCamera = (CustomButton)findViewById(R.id.btn_camera);
        btnVideo = (CustomButton)findViewById(R.id.btn_video);
        btnRate = (CustomButton)findViewById(R.id.btn_rate);
        btnMoney = (CustomButton)findViewById(R.id.btn_money);
        btnTime = (CustomButton)findViewById(R.id.btn_time);

        lytImgBar = (RelativeLayout)findViewById(R.id.lyt_img_bar);
        btnGallery = (CustomButton)findViewById(R.id.btn_gallery);
        btnTrash = (CustomButton)findViewById(R.id.btn_trash);

        // Indexed by the STATE constants, since updateMenu() shows bars[state].
        bars[STATE_RATE] = lytRateBar;
        bars[STATE_MONEY] = lytMoneyBar;
        bars[STATE_TIME] = lytTimeBar;
        bars[STATE_MAIN] = lytMainBar;
        bars[STATE_IMG] = lytImgBar;

        setupRatingBar();
        setupSpinner();
        setupBtn();

        // Only the main bar is shown at first, since state starts as STATE_MAIN.
        updateMenu();
    }

    void setupRatingBar(){
        // Clearing first keeps a single rating view in the container if this method runs again.
        lytRateControl.removeAllViews();

        // The view is five stars wide, matching the maximum rating of 5 passed below, and both
        // sizes are scaled by the same ResolutionUtility factor.
        int ratingbar_length = (int)(5 * getResources().getDimensionPixelSize(R.dimen.postedit_rate_bar_star_width) * ResolutionUtility.instance.getPro());
        int ratingbar_height = (int)(getResources().getDimensionPixelSize(R.dimen.postedit_rate_bar_star_height) * ResolutionUtility.instance.getPro());
        ratingBar = new RatingView(context, ratingbar_length, ratingbar_height, 5.0f);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ratingbar_length, ratingbar_height);
        param.setMargins(0, 0, 0, 0);
        ratingBar.setLayoutParams(param);

        ratingBar.setInfo(ratingbar_length, ratingbar_height, 0, 5, true);

        ratingBar.setOnRateChangeListener(new RatingView.OnRateChangeListener() {
            @Override
            public void onRateChanged(float rate) {
                // round to one decimal; Locale.US keeps '.' so the text can be parsed back
                PostEditBottomMenuLayout.this.rate = Float.parseFloat(String.format(Locale.US, "%.1f", rate));
                // For example, a raw rate of 3.46 is stored as 3.5 and shown as "3.5"; the label
                // text is then parsed back into rate, which gives the same value.
                lblRate.setText(String.format(Locale.US, "%.1f", PostEditBottomMenuLayout.this.rate));
                PostEditBottomMenuLayout.this.rate = Float.parseFloat(lblRate.getText().toString());
            }
        });

        lytRateControl.addView(ratingBar);
    }

    void setupSpinner(){
        ArrayList<String> list = new ArrayList<>();
        // Each unit string becomes one spinner item in order, so a spinner position equals the
        // index into ConstManager.moneyUnitStrs that money_unit stores.
        for(int i=0; i<ConstManager.moneyUnitStrs.length; i++){
            list.add(ConstManager.moneyUnitStrs[i]);
        }
        moneyAdapter = new SpinnerArrayAdapter(context, list, SpinnerArrayAdapter.TYPE_POST);

        spinnerMoney.setAdapter(moneyAdapter);

        list = new ArrayList<>();
        // Same for time units: a time spinner position equals the index into
        // ConstManager.timeUnitStrs that time_unit stores.
        for(int i=0; i<ConstManager.timeUnitStrs.length; i++){
            list.add(ConstManager.timeUnitStrs[i]);
        }
        timeAdapter = new SpinnerArrayAdapter(context, list, SpinnerArrayAdapter.TYPE_POST);

        spinnerTime.setAdapter(timeAdapter);
    }

    void setupBtn(){
        btnRateReturn.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The label text, as last written by the rating listener or updateMenu(), is
                    // committed to rate; if it doesn't parse, rate keeps its value.
                    rate = new Double(lblRate.getText().toString());
                }catch (Exception ex) {

                }
                showMainBar();
            }
        });

        btnMoneyReturn.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Commits the typed amount and the selected unit with the same parsing as the
                    // text watcher before going back to the main bar.
                    String str = txtMoney.getText().toString().replaceAll(",", "");
                    money = new Integer(str);
                }catch (Exception ex) {

                }

                money_unit = spinnerMoney.getSelectedItemPosition();
                showMainBar();
            }
        });

        btnTimeReturn.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String str = txtTime.getText().toString().replaceAll(",", "");
                    time = new Integer(str);
                }catch (Exception ex) {

                }

                time_unit = spinnerTime.getSelectedItemPosition();
                showMainBar();
            }
        });

        btnRate.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rating bar on the last committed rate.
                showRateBar(rate);
            }
        });

        btnMoney.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the money bar with the stored amount and unit, so earlier input is shown
                // again.
                showMoneyBar(money, money_unit);
            }
        });

        btnTime.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeBar(time, time_unit);
            }
        });
    }

    /**
     * The camera, trash and gallery buttons get no handler from setupBtn(); their clicks reach
     * only what callers attach through these setters.
     */
    public void setOnCameraClickListener(CustomButton.OnCustomBtnClickListener l){
        btnCamera.setOnCustomBtnClickListener(l);
    }

    public void setOnTrashClickListener(CustomButton.OnCustomBtnClickListener l){
        btnTrash.setOnCustomBtnClickListener(l);
    }

    public void setOnGalleryClickListener(CustomButton.OnCustomBtnClickListener l){
        btnGallery.setOnCustomBtnClickListener(l);
    }

    void updateMenu(){
        // Hides every bar, then shows the one at index state, so state must be one of the five
        // STATE constants or the array lookup throws.
        for(int i=0; i<bars.length; i++){
            bars[i].setVisibility(GONE);
        }

        bars[state].setVisibility(VISIBLE);

        if(state == STATE_RATE){
            // Loads the stored rate into both the stars and the label so the bar opens on the
            // current value; the label text is what the return button later parses.
            ratingBar.setRating((float)rate);
            lblRate.setText(String.format(Locale.US, "%.1f", rate));
        }else if(state == STATE_MONEY){
            // money_unit is a position in the money spinner and must lie within
            // ConstManager.moneyUnitStrs. It is selected before the text is set, as the text
            // watcher copies the spinner's position back into money_unit.
            spinnerMoney.setSelection(money_unit);

            // Zero or a negative amount shows an empty field instead of "0". Commas group the
            // digits in every locale, as the parsers strip only commas.
            if(money>0)
                txtMoney.setText(String.format(Locale.US, "%,d", money));
            else
                txtMoney.setText("");
        }else if(state == STATE_TIME){
            // time_unit is a position in the time spinner and must lie within
            // ConstManager.timeUnitStrs; selected first for the same reason as the money unit.
            spinnerTime.setSelection(time_unit);

            // For example, 12000 shows as "12,000", which the watcher and the return button turn
            // back into 12000 by removing the commas.
            if(time>0)
                txtTime.setText(String.format(Locale.US, "%,d", time));
            else
                txtTime.setText("");
        }
    }

    /**
     * Each show method stores its arguments before updateMenu(), which reads them to fill the bar,
     * so the fields change even if the user never presses return.
     */
    public void showRateBar(double rate){
        this.rate = rate;
        state = STATE_RATE;
        updateMenu();
    }

    public void showMoneyBar(int money, int money_unit){
        this.money = money;
        this.money_unit =  money_unit;
        state = STATE_MONEY;
        updateMenu();
    }

    public void showTimeBar(int time, int time_unit){
        this.time = time;
        this.time_unit =  time_unit;
        state = STATE_TIME;
        updateMenu();
    }

    /**
     * Switches bars without reading the input fields; only the return buttons and text watchers
     * commit typed values.
     */
    public void showMainBar(){
        state = STATE_MAIN;
        updateMenu();
    }

    public void showImgBar(){
        state = STATE_IMG;
        updateMenu();
    }
}
