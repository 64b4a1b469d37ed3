/*
 * Carries one soop's editable settings and converts them to and from JSON under the same seven
 * keys. Output from encodeToJSON decodes back into the same fields.
 */
package com.zenvora.soop.structs;

import org.json.JSONObject;

/**
 * The soop being opened, written or edited; handed between screens as encodeToJSON text. tags and
 * post_ids are comma-joined.
 */
public class SoopDetail {
    public int soop_id;
    public int type;
    public String title;
    public String tags;
    public String post_ids;
    public int open_scope;
    public double map_zoom;

    public SoopDetail() {
        // The -1 soop_id, empty text fields and zoom 10 remain for any key decodeFromJSON cannot
        // read.
        soop_id = -1;
        type = 0;
        title = "";
        tags = "";
        post_ids = "";
        open_scope = 0;
        map_zoom = 10;
    }

    /**
     * Each key is read on its own; a missing one keeps the default.
     */
    public static SoopDetail decodeFromJSON(JSONObject json) {
        SoopDetail soop = new SoopDetail();
        try {
            soop.soop_id = json.getInt("soop_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.type = json.getInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.title = json.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.tags = json.getString("tags");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // post_ids is kept as the joined string; nothing here splits it.
            soop.post_ids = json.getString("post_ids");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            soop.open_scope = json.getInt("open_scope");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getDouble also accepts a numeric string, so "12.5" reads as 12.5.
            soop.map_zoom = json.getDouble("map_zoom");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soop;
    }

    public JSONObject encodeToJSON() {
        JSONObject json = new JSONObject();
        try {
            // All the puts share one try, so if one throws, the keys after it are left out and the
            // partial object is still returned.
            json.put("soop_id", soop_id);
            json.put("type", type);
            json.put("title", title);
            json.put("tags", tags);
            json.put("post_ids", post_ids);
            json.put("open_scope", open_scope);
            json.put("map_zoom", map_zoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
