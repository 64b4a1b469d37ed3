/*
 * Decodes one message-list entry from JSON into a Msg. Each key is read in its own try block, so a
 * missing or mistyped key is logged and only that field keeps its default. Content and nickname
 * are passed through Util.getStringFromBase64 after all reads.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.utils.Util;

import org.json.JSONObject;

public class Msg {
    public int sender_id = -1;
    public String nick_name = "";
    public String profile_image = "";
    public String content = "";
    public String date_time = "";
    /**
     * Stays 0 when new_count is absent, so a missing count looks the same as a count of 0.
     */
    public int new_count = 0;
    /**
     * Not set by decodeFromJSON, so each decoded Msg starts true.
     */
    public boolean visited = true;
    /**
     * -1 marks that diff_time was missing or not an integer.
     */
    public int diff_time = -1;

    public static Msg decodeFromJSON(JSONObject aJSONMsg) {
        Msg sMsg = new Msg();
        try {
            sMsg.sender_id = aJSONMsg.getInt("sender_id");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sMsg.nick_name = aJSONMsg.getString("nick_name");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sMsg.profile_image = aJSONMsg.getString("profile_image");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sMsg.content = aJSONMsg.getString("content");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sMsg.date_time = aJSONMsg.getString("date_time");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sMsg.new_count = aJSONMsg.getInt("new_count");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            sMsg.diff_time = aJSONMsg.getInt("diff_time");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }


        sMsg.content = Util.getStringFromBase64(sMsg.content);
        sMsg.nick_name = Util.getStringFromBase64(sMsg.nick_name);
        return sMsg;
    }
}
