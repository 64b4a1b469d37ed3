package com.zenvora.soop.misc;

/**
 * Spinner and card labels; each array is indexed by the value it names.
 */
public class ConstManager {
    // soop open_scope: 0 everyone, 1 only me, 2 invited members
    public static final String[] showStrs = {"전체공개", "비공개", "멤버공개"};

    // search sort_type: reg_date, favourite, avg_mark, time, cost
    public static final String[] seqStrs = {"최신순", "좋아요순", "평점순", "시간순", "비용순"};

    // post time_unit and cost_unit
    public static final String[] timeUnitStrs = {"분", "시간", "일"};
    /**
     * Each array's position is the stored value, so reordering changes how saved values read.
     */
    public static final String[] moneyUnitStrs = {"원", "달러"};
}
