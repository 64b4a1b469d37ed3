/*
 * Holds a user's account and profile fields and maps them to and from JSON. decodeFromJSON and
 * encodeToJSON use one key set. Some keys are named apart from their fields: user_id, birthday and
 * profile_image. Util converts nick_name and desc to Base64 when writing and back when reading.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.utils.Util;

import org.json.JSONObject;

/**
 * The logged-in user (kept offline) or any user the server returns. nick and desc travel
 * Base64-encoded in JSON; pwd is only kept locally.
 */
public class UserInfo {
    public int userId;
    public String email;
    public String pwd;
    public String nick;
    public String desc;
    public int sex;
    public int birth;
    public String profileUrl;
    public int follower_cnt;
    public int following_cnt;
    public String token;
    /**
     * bLoggedIn is neither written to nor read from JSON, so a decoded user always starts with
     * false.
     */
    public boolean bLoggedIn;

    public UserInfo() {
        userId = -1;
        email = "";
        pwd = "";
        nick = "";
        desc = "";
        // sex stays -1 and birth 0 for a decoded user whose keys for them cannot be read.
        sex = -1;
        birth = 0;
        profileUrl = "";
        follower_cnt = 0;
        following_cnt = 0;
        token = "";
        bLoggedIn = false;
    }

    /**
     * Each key is read on its own; a missing one keeps the default.
     */
    public static UserInfo decodeFromJSON(JSONObject json) {
        // Fields start at the constructor's values, so any key that fails keeps its default: a -1
        // id, empty strings and zero counts.
        UserInfo info = new UserInfo();
        try {
            // A failure on any key is caught and only printed, so decoding never throws.
            info.userId = json.getInt("user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.email = json.getString("email");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.nick = Util.getStringFromBase64(json.getString("nick_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.desc = Util.getStringFromBase64(json.getString("desc"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.sex = json.getInt("sex");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.birth = json.getInt("birthday");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.profileUrl = json.getString("profile_image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.follower_cnt = json.getInt("follower_cnt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.following_cnt = json.getInt("following_cnt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            info.token = json.getString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only in the local copy: the server never sends a password.
        if (json.has("pwd")) {
            info.pwd = json.optString("pwd", "");
        }
        return info;
    }

    /**
     * Writes the keys decodeFromJSON reads, pwd included, so the stored user loads back the same.
     */
    public JSONObject encodeToJSON() {
        JSONObject json = new JSONObject();
        try {
            // All the puts share one try. A throw stops the remaining keys, and the partial object
            // is still returned.
            json.put("user_id", userId);
            json.put("email", email);
            json.put("pwd", pwd);
            json.put("nick_name", Util.getBase64String(nick));
            json.put("desc", Util.getBase64String(desc));
            json.put("sex", sex);
            json.put("birthday", birth);
            json.put("profile_image", profileUrl);
            json.put("follower_cnt", follower_cnt);
            json.put("following_cnt", following_cnt);
            // token is written as it is, with no Base64, matching how decodeFromJSON reads it.
            json.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
