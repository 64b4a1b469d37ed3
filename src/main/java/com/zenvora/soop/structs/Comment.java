/*
 * Turns one JSON comment object into a Comment. Each key is read in its own try block, so one
 * missing or mistyped key only leaves that field at its default. The nickname and content are then
 * run through Util.getStringFromBase64, and the other strings are kept as received.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.utils.Util;

import org.json.JSONObject;

public class Comment {
    public String content = "";
    public String date_time = "";
    public String profile_image = "";
    public String nick_name = "";
    /**
     * Stays -1 when the JSON lacks a numeric diff_time.
     */
    public int diff_time = -1;
    public Comment() {

    }

    public static Comment decodeFromJSON(JSONObject aJSONComment) {
        Comment sComment = new Comment();
        try {
            sComment.content = aJSONComment.getString("content");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sComment.date_time = aJSONComment.getString("date_time");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sComment.profile_image = aJSONComment.getString("profile_image");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sComment.nick_name = aJSONComment.getString("nick_name");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sComment.diff_time = aJSONComment.getInt("diff_time");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }


        // These run after all reads, so a missing key passes its empty default into the helper.
        sComment.nick_name = Util.getStringFromBase64(sComment.nick_name);
        sComment.content = Util.getStringFromBase64(sComment.content);
        return sComment;
    }
}
