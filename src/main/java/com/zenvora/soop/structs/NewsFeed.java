/*
 * Decodes one activity-feed entry from JSON into a NewsFeed. Each key is read in its own try
 * block, so a missing or mistyped key is logged and leaves that field at its default. Only
 * nick_name is then passed through Util.getStringFromBase64, while contents stay as received.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.utils.Util;

import org.json.JSONObject;

public class NewsFeed {
    /**
     * The TYPE_ constants give the values that the type field is compared against; they run from 0
     * to 11 with no gaps.
     */
    public static final int TYPE_SOOP_INVITE = 0;
    public static final int TYPE_FOLLOW_REG = 1;
    public static final int TYPE_FOLLOW_DEL = 2;
    public static final int TYPE_SOOP_FAV = 3;
    public static final int TYPE_POST_FAV = 4;
    public static final int TYPE_SOOP_CMT = 5;
    public static final int TYPE_POST_CMT = 6;

    public static final int TYPE_SOOP_SHARE = 7;
    public static final int TYPE_POST_SHARE = 8;

    public static final int TYPE_SOOP_REPORT = 9;
    public static final int TYPE_POST_REPORT = 10;
    public static final int TYPE_TIP_REPORT = 11;
    /**
     * -1 marks that the JSON had no integer type, which matches none of the TYPE_ constants.
     */
    public int type = -1;
    public String profile_image = "";
    public int id = -1;
    public int item_id = -1;
    /**
     * 0 gives false and any other integer gives true, for example 1 or 3.
     */
    public boolean visited = false;
    public String date_time = "";
    public String nick_name = "";

    public String contents = "";
    /**
     * Stays -1 when sender_id is absent from the JSON.
     */
    public int sender_id = -1;
    /**
     * Stays -1 when diff_time is absent or not an integer.
     */
    public int diff_time = -1;

    public NewsFeed() {
    }

    public static NewsFeed decodeFromJSON(JSONObject aJSON) {
        NewsFeed sNewsFeed = new NewsFeed();
        try {
            sNewsFeed.type = aJSON.getInt("type");
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNewsFeed.profile_image = aJSON.getString("profile_image");
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNewsFeed.date_time = aJSON.getString("date_time");
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNewsFeed.contents = aJSON.getString("contents");
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNewsFeed.nick_name = aJSON.getString("nick_name");
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNewsFeed.id = aJSON.getInt("id");
        }catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            sNewsFeed.item_id = aJSON.getInt("item_id");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // When visited is missing or not an integer, the catch keeps false.
            sNewsFeed.visited = aJSON.getInt("visited") == 0 ? false:true;
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sNewsFeed.item_id = aJSON.getInt("item_id");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sNewsFeed.diff_time = aJSON.getInt("diff_time");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sNewsFeed.sender_id = aJSON.getInt("sender_id");
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        sNewsFeed.nick_name = Util.getStringFromBase64(sNewsFeed.nick_name);
        return sNewsFeed;
    }
}
