/*
 * Holds one soop entry as the server lists it and builds it from a JSON object. The constructor
 * gives each field a default. decodeFromJSON starts from those defaults and overwrites each field
 * whose key reads without error. It also collects post_images into the thumbnail list that
 * getPostThumbImgUrls hands out.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A soop as listed by the server (cards, search). An is_advertise soop only carries the ads shown
 * as one row of the list.
 */
public class Soop {
    public int soop_id;
    public int user_id;
    public String title;
    public int type;
    public int open_scope;
    public String post_ids;
    public double map_zoom;
    public String map_image;
    public String nick_name;
    public String profile_image;
    public int diff_time;
    public int chatting_count;
    public boolean is_follow;
    public boolean is_favourite;
    public int favourite_count;
    public int comment_count;
    public float avg_mark;
    public String time;
    public String cost;

    /**
     * decodeFromJSON never sets is_advertise or advertise, so a decoded soop keeps false and an
     * empty list here.
     */
    public boolean is_advertise;
    public ArrayList<Advertise> advertise;

    // First image of each post, in post_ids order.
    private ArrayList<String> postThumbImgUrls;

    public Soop() {
        // The ids stay -1 when their keys are missing. Both lists start empty rather than null, so
        // loops over them need no null check.
        soop_id = -1;
        user_id = -1;
        title = "";
        type = 0;
        open_scope = 0;
        post_ids = "";
        map_zoom = 10;
        map_image = "";
        nick_name = "";
        profile_image = "";
        diff_time = 0;
        chatting_count = 0;
        is_follow = false;
        is_favourite = false;
        favourite_count = 0;
        comment_count = 0;
        avg_mark = 0;
        time = "";
        cost = "";
        is_advertise = false;
        advertise = new ArrayList<Advertise>();
        postThumbImgUrls = new ArrayList<String>();
    }

    public ArrayList<String> getPostThumbImgUrls() {
        // Returns the held list itself, so a caller's changes show in this soop.
        return postThumbImgUrls;
    }

    /**
     * Each key is read on its own; a missing one keeps the default. nick_name arrives
     * Base64-encoded, title plain.
     */
    public static Soop decodeFromJSON(JSONObject json) {
        Soop soop = new Soop();
        try {
            // A mistyped value is also caught, not just a missing one, and is only printed, so
            // decoding never throws to the caller.
            soop.soop_id = json.getInt("soop_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.user_id = json.getInt("user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.title = json.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.type = json.getInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.open_scope = json.getInt("open_scope");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.post_ids = json.getString("post_ids");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Read as a string and then parsed, so both 12.5 and "12.5" are accepted. Text that is
            // not a number throws, is caught, and leaves the zoom at 10.
            soop.map_zoom = new Double(json.getString("map_zoom"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.map_image = json.getString("map_image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.nick_name = Util.getStringFromBase64(json.getString("nick_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.profile_image = json.getString("profile_image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.diff_time = json.getInt("diff_time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.chatting_count = json.getInt("chatting_count");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only 1 counts as true; 0 or any other number gives false.
            soop.is_follow = json.getInt("is_follow") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.is_favourite = json.getInt("is_favourite") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.favourite_count = json.getInt("favourite_count");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.comment_count = json.getInt("comment_count");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Parsed from text like map_zoom, so a numeric or a quoted mark both work; a bad one
            // keeps 0.
            soop.avg_mark = new Float(json.getString("avg_mark"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.time = json.getString("time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.cost = json.getString("cost");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray urls = json.getJSONArray("post_images");
            // URLs are added in array order. If one element fails, the ones added before it stay
            // and the rest are dropped.
            for (int i = 0; i < urls.length(); i++) {
                soop.postThumbImgUrls.add(urls.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soop;
    }
}
