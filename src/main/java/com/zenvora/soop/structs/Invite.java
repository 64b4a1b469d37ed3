/*
 * Decodes an invite candidate from JSON. Each key is read in its own try block, so a bad key only
 * leaves that field at its default, and the nickname is passed through Util.getStringFromBase64
 * last.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.utils.Util;

import org.json.JSONObject;

public class Invite {
    /**
     * Starts false and stays false if is_invited is missing.
     */
    public boolean isChecked = false;
    public int user_id = -1;
    public String nick_name = "";
    public String profile_image = "";

    public static Invite decodeFromJSON(JSONObject aJSONInvite) {

        Invite sInvite = new Invite();
        try {
            sInvite.user_id = aJSONInvite.getInt("user_id");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sInvite.nick_name = aJSONInvite.getString("nick_name");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            sInvite.profile_image = aJSONInvite.getString("profile_image");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            int temp = aJSONInvite.getInt("is_invited");
            // Any nonzero value counts as invited and only 0 gives false, so 2 gives true.
            if (temp == 0) sInvite.isChecked = false;
            else sInvite.isChecked = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        sInvite.nick_name = Util.getStringFromBase64(sInvite.nick_name);
        return sInvite;

    }
}
