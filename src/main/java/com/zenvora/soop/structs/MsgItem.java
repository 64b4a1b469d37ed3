/*
 * Holds chat-screen rows that are either a message or a date separator. decodeFromJSON fills a
 * message from JSON but leaves msg_text unconverted. groupByDate then passes msg_text through
 * Util.getStringFromBase64, marks whether each message was sent by the given user, and inserts a
 * separator row whenever the day changes. Because msg_text is converted only by passing a list
 * through groupByDate, a second pass over the same items would convert it again.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.utils.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MsgItem {
    public int sender_id = -1;
    public String user_profile_url = "";
    public String user_name = "";
    public String msg_text = "";
    public String time = "";
    public int sex = -1;

    /**
     * Set by groupByDate, not by decodeFromJSON, by comparing sender_id with the caller's user id.
     */
    public boolean isOtherOrMine = true;//mine = false, other = true
    public boolean isMsgOrDate = true; //message = true, date = false
    /**
     * Only filled on separator rows, with the date text from Util.getDateStrExceptTime.
     */
    public String dateStr = "";

    public int diff_time = -1;
    public static MsgItem decodeFromJSON(JSONObject aJSONMsg) {
        MsgItem sMsgItem = new MsgItem();

        try {
            sMsgItem.sender_id = aJSONMsg.getInt("sender_id");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sMsgItem.msg_text = aJSONMsg.getString("content");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sMsgItem.user_name = aJSONMsg.getString("nick_name");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            sMsgItem.time = aJSONMsg.getString("date_time");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sMsgItem.sex = aJSONMsg.getInt("sex");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sMsgItem.user_profile_url = aJSONMsg.getString("profile_image");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sMsgItem.diff_time = aJSONMsg.getInt("diff_time");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        sMsgItem.user_name = Util.getStringFromBase64(sMsgItem.user_name);

        return sMsgItem;

    }

    /**
     * Returns a new list but reuses and mutates the input items. nowDate first holds the current
     * time, so the first message gets a separator only if its day is not today. After that it
     * holds the previous message's date, so messages on day 1, day 1 and day 2 (none of them
     * today) give separator, msg, msg, separator, msg.
     */
    public static ArrayList<MsgItem> groupByDate(ArrayList<MsgItem> aMsgItemArr, int aMyUserID) {
        ArrayList<MsgItem> msgItems = new ArrayList<>();
        MsgItem dateItem;
        Date nowDate = new Date();
        Date msgDate;
        for (int i = 0; i < aMsgItemArr.size(); i++) {
            msgDate = Util.getDateTimeObj(aMsgItemArr.get(i).time);

            if (!Util.getDateStrExceptTime(nowDate).contentEquals(Util.getDateStrExceptTime(msgDate))) {
                dateItem = new MsgItem();
                dateItem.dateStr = Util.getDateStrExceptTime(msgDate);
                dateItem.isMsgOrDate = false;
                msgItems.add(dateItem);
            }

            if (aMsgItemArr.get(i).sender_id == aMyUserID) {
                aMsgItemArr.get(i).isOtherOrMine = false; //mine
            }
            else {
                aMsgItemArr.get(i).isOtherOrMine = true; //other
            }

            aMsgItemArr.get(i).msg_text = Util.getStringFromBase64(aMsgItemArr.get(i).msg_text);
            msgItems.add(aMsgItemArr.get(i));
            nowDate = msgDate;
        }

        return msgItems;
    }

}
