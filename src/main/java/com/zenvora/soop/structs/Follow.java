/*
 * Decodes a follow or follower entry from JSON into a Follow. Each key is read separately, so a
 * failure only leaves its field at its default, and the nickname is then passed through
 * Util.getStringFromBase64.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.utils.Util;

import org.json.JSONObject;

public class Follow {
    public int id = -1;
    public String profile_image = "";
    public String nick_name = "";
    /**
     * Not read from the JSON, so decoded entries keep true.
     */
    public boolean is_follow = true;

    public Follow() {

    }

    public static Follow decodeFromJSON(JSONObject aJSONFollow) {
        Follow sFollow = new Follow();

        try {
            // follow_id wins when both keys exist, and with neither key id stays -1.
            if (aJSONFollow.has("follow_id")) {
                sFollow.id = aJSONFollow.getInt("follow_id");
            }
            else if (aJSONFollow.has("follower_id")){
                sFollow.id = aJSONFollow.getInt("follower_id");
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sFollow.profile_image = aJSONFollow.getString("profile_image");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sFollow.nick_name = aJSONFollow.getString("nick_name");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        sFollow.nick_name = Util.getStringFromBase64(sFollow.nick_name);
        return sFollow;
    }
}
