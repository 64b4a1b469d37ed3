/*
 * Lets the user pick filters and a sort order for search, and writes each choice straight into the
 * SearchSetting held in the application settings, the same object SearchActivity passes with its
 * request. initializeActivity takes that object and copies its sex, age and sort direction into
 * three state fields, which the update methods use to highlight the selected button or label. Each
 * click handler sets the setting field and the matching state together, then redraws. The spinner
 * writes the sort type, and the navigation bar's right button resets every field to its default.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.SpinnerArrayAdapter;
import com.zenvora.soop.communication.RequestParams;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.misc.ConstManager;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class SearchOptionActivity extends SuperActivity {
    // constants for state
    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;

    /**
     * Age codes are stored in SearchSetting.age and also index btnAge; 0 means no filter,
     * requestParams turns 1 to 6 into multiples of ten, and 7 is sent as "other".
     */
    public static final int AGE_10 = 1;
    public static final int AGE_20 = 2;
    public static final int AGE_30 = 3;
    public static final int AGE_40 = 4;
    public static final int AGE_50 = 5;
    public static final int AGE_60 = 6;
    public static final int AGE_OTHER = 7;

    /**
     * Sort direction codes; they also index btnSort and lblSort, so only 0 and 1 are valid.
     */
    public static final int SORT_DESC = 0;
    public static final int SORT_ASEC = 1;

    /**
     * Holds the chosen filters as plain numbers; the defaults mean no sex or age filter, sort type
     * 0 and descending order.
     */
    public static class SearchSetting {
        public int sex = -1;
        public int age = 0;
        public int sort_type = 0;
        public int sort_dir = 0;
        public int sort_cost_unit = 0;

        /**
         * Adds one entry for each filter to the given params and returns that same object.
         */
        public RequestParams requestParams(RequestParams params) {
            if (this.sex == -1) {
                params.put("sex", "");
            } else {
                params.put("sex", this.sex + "");
            }


            // Age 3, for example, is sent as "30"; 0 sends an empty value and AGE_OTHER sends
            // "other".
            if (this.age == 0) {
                params.put("age", "");
            } else if (this.age == AGE_OTHER) {
                params.put("age", "other");
            } else {
                params.put("age", (this.age * 10) + "");
            }

            // Types 0 to 4 follow the spinner positions; any other value adds no sort_type entry
            // at all.
            if (this.sort_type == 0) {
                params.put("sort_type", "reg_date");
            } else if (this.sort_type == 1) {
                params.put("sort_type", "favourite");
            } else if (this.sort_type == 2) {
                params.put("sort_type", "avg_mark");
            } else if (this.sort_type == 3) {
                params.put("sort_type", "time");
            } else if (this.sort_type == 4) {
                params.put("sort_type", "cost");
            }

            // Any value other than SORT_DESC is sent as ascending.
            if (this.sort_dir == SORT_DESC) {
                params.put("sort_direction", "desc");
            } else {
                params.put("sort_direction", "asc");
            }

            // The cost unit is sent as its number; in this activity only the reset changes it.
            params.put("sort_cost_unit", this.sort_cost_unit + "");

            return params;
        }
    }

    /**
     * The application's SearchSetting object, edited in place by every handler below.
     */
    SearchSetting setting;


    // member for layout
    NaviBarLayout lytNaviBar;
    /**
     * Index 0 is the any button, 1 male and 2 female, so each index is one more than its sex code.
     */
    CustomButton btnSex[] = new CustomButton[3];
    /**
     * Each button index equals its age code, with 0 meaning no filter and 7 meaning other.
     */
    CustomButton btnAge[] = new CustomButton[8];

    CustomButton btnSort[] = new CustomButton[2];
    TextView lblSort[] = new TextView[2];

    Spinner spinnerSort;

    SpinnerArrayAdapter spinnerArrayAdapter;

    CustomButton btnRequest;

    /**
     * These mirror setting.sex, setting.age and setting.sort_dir and are used to draw the
     * selection; every handler updates a state field and its setting field together.
     */
    int sex_state = 0;
    int age_state = 0;
    int sort_state = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search_option);
    }

    @Override
    protected void initializeActivity() {
        // The field refers to the application's own object, so the edits made here change the
        // settings used by the next search.
        setting = Util.getMainApplication(this).setting.srchSetting;

        sex_state = setting.sex;
        age_state = setting.age;
        sort_state = setting.sort_dir;

        setup();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        btnSex[0] = (CustomButton) findViewById(R.id.btn_sex_0);
        btnSex[1] = (CustomButton) findViewById(R.id.btn_sex_1);
        btnSex[2] = (CustomButton) findViewById(R.id.btn_sex_2);

        btnAge[0] = (CustomButton) findViewById(R.id.btn_age_0);
        btnAge[1] = (CustomButton) findViewById(R.id.btn_age_1);
        btnAge[2] = (CustomButton) findViewById(R.id.btn_age_2);
        btnAge[3] = (CustomButton) findViewById(R.id.btn_age_3);
        btnAge[4] = (CustomButton) findViewById(R.id.btn_age_4);
        btnAge[5] = (CustomButton) findViewById(R.id.btn_age_5);
        btnAge[6] = (CustomButton) findViewById(R.id.btn_age_6);
        btnAge[7] = (CustomButton) findViewById(R.id.btn_age_7);

        btnSort[0] = (CustomButton) findViewById(R.id.btn_sel_desc);
        btnSort[1] = (CustomButton) findViewById(R.id.btn_sel_asce);

        lblSort[0] = (TextView) findViewById(R.id.lbl_desc);
        lblSort[1] = (TextView) findViewById(R.id.lbl_asce);

        spinnerSort = (Spinner) findViewById(R.id.spinner_sort);

        btnRequest = (CustomButton) findViewById(R.id.btn_request);

        setupRadioBtns();
        setupSpinner();

        setupNaviBar();
    }

    void setupNaviBar() {
        lytNaviBar.setRightBtnText("초기화");

        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores the SearchSetting defaults, copies them into the state fields and
                // redraws every control, including the spinner selection.
                setting.sex = -1;
                setting.age = 0;
                setting.sort_type = 0;
                setting.sort_dir = 0;
                setting.sort_cost_unit = 0;

                sex_state = setting.sex;
                age_state = setting.age;
                sort_state = setting.sort_dir;

                updateSortRadioBtns();
                updateSexRadioBtns();
                updateAgeRadioBtns();
                updateSortSpinner();
            }
        });
    }

    void setupRadioBtns() {
        setupSexRadioBtns();
        setupAgeRadioBtns();
        setupSortRadioBtns();
    }

    void updateSexRadioBtns() {
        for (int i = 0; i < btnSex.length; i++) {
            btnSex[i].setState(CustomButton.STATE_NORMAL);
        }

        // -1: any, 0: male, 1: female (the codes of the profile editor)
        if (sex_state == -1) {
            btnSex[0].setState(CustomButton.STATE_CLICKED);
        } else if (sex_state == SEX_FEMALE) {
            btnSex[2].setState(CustomButton.STATE_CLICKED);
        } else if (sex_state == SEX_MALE) {
            btnSex[1].setState(CustomButton.STATE_CLICKED);
        }
    }

    void setupSexRadioBtns() {
        for (int i = 0; i < btnSex.length; i++) {
            btnSex[i].setTag(i);
            btnSex[i].setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set above is the button index and is converted to a sex code here;
                    // for example, tag 2 gives SEX_FEMALE, which is 1.
                    int idx = (int)v.getTag();
                    if (idx == 0) {
                        setting.sex = -1;
                        sex_state = setting.sex;
                    } else if (idx == 1) {
                        setting.sex = SEX_MALE;
                        sex_state = SEX_MALE;
                    } else if (idx == 2) {
                        setting.sex = SEX_FEMALE;
                        sex_state = SEX_FEMALE;
                    }
                    updateSexRadioBtns();
                }
            });
        }
        updateSexRadioBtns();
    }



    void updateAgeRadioBtns() {
        for (int i = 0; i < btnAge.length; i++) {
            btnAge[i].setState(CustomButton.STATE_NORMAL);
        }

        // The stored age is used directly as the button index, so age_state has to be within 0 to
        // 7.
        btnAge[age_state].setState(CustomButton.STATE_CLICKED);
    }

    void setupAgeRadioBtns() {
        for (int i = 0; i < btnAge.length; i++) {
            btnAge[i].setTag(i);
            btnAge[i].setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = (int)v.getTag();
                    // The button index is stored as the age code itself; button 4, for example, is
                    // sent as "40" by requestParams.
                    age_state = idx;
                    setting.age = age_state;
                    updateAgeRadioBtns();
                }
            });
        }
        updateAgeRadioBtns();
    }

    void updateSortRadioBtns() {
        for (int i = 0; i < lblSort.length; i++) {
            // Unselected labels get a translucent black and the selected one gets the app's main
            // color; sort_state has to be 0 or 1 to index lblSort.
            lblSort[i].setTextColor(0x50000000);
        }
        lblSort[sort_state].setTextColor(getResources().getColor(R.color.APP_MAIN_COLOR));
    }

    void setupSortRadioBtns() {

        for (int i = 0; i < btnSort.length; i++) {
            btnSort[i].setTag(i);

            btnSort[i].setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = (int)v.getTag();
                    sort_state = idx;
                    setting.sort_dir = sort_state;
                    updateSortRadioBtns();
                }
            });
        }

        updateSortRadioBtns();
    }


    // Spinner things
    private void setupSpinner() {
        ArrayList<String> seqList = new ArrayList<>();

        // The spinner positions follow the order of ConstManager.seqStrs, and the selected
        // position is stored as sort_type, so that order has to match the sort types in
        // requestParams.
        for (int i = 0; i < ConstManager.seqStrs.length; i++) {
            seqList.add(ConstManager.seqStrs[i]);
        }

        spinnerArrayAdapter = new SpinnerArrayAdapter(this, seqList, SpinnerArrayAdapter.TYPE_SORT);

        spinnerSort.setAdapter(spinnerArrayAdapter);

        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position becomes sort_type with no conversion.
                setting.sort_type = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        updateSortSpinner();
    }

    void updateSortSpinner() {
        // Selects the stored sort type as the spinner position; this runs at setup and after a
        // reset.
        spinnerSort.setSelection(setting.sort_type);
    }
}
