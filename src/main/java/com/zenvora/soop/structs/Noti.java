/*
 * Decodes a notice from JSON into a Noti, reading each key in its own try block so that one
 * failure only leaves that field's default. No field is passed through Util.getStringFromBase64,
 * so strings are kept as received.
 */
package com.zenvora.soop.structs;

import org.json.JSONObject;

public class Noti {
    public int notice_id = -1;
    public String title = "";
    /**
     * Kept as the raw JSON string and not parsed into a date.
     */
    public String date = "";
    /**
     * 0 gives false and any other integer gives true; a missing is_new leaves false.
     */
    public boolean is_new = false;
    public String contents = "";

    public Noti() {

    }

    public static Noti decodeFromJSON(JSONObject aJSONNoti) {
        Noti sNoti = new Noti();

        try {
            sNoti.notice_id = aJSONNoti.getInt("notice_id");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNoti.title = aJSONNoti.getString("title");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNoti.date = aJSONNoti.getString("date");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNoti.contents = aJSONNoti.getString("contents");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sNoti.is_new = aJSONNoti.getInt("is_new") == 0 ? false : true;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return sNoti;

    }
}
