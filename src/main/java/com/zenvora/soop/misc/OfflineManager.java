package com.zenvora.soop.misc;

import android.content.Context;

import com.zenvora.soop.structs.OfflinePostTable;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Setting;
import com.zenvora.soop.structs.UserInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local storage in the app's private files: the user, the setting, the offline post table and one
 * file per offline post, each as the struct's JSON. Loads return null when nothing is stored.
 */
public class OfflineManager {

    private static final String USER_FILE = "user.json";
    private static final String SETTING_FILE = "setting.json";
    private static final String POST_TABLE_FILE = "post_table.json";
    private static final String POST_DIR = "posts";

    /**
     * Set by init, which must run before any load or save; until then the files resolve to
     * relative paths.
     */
    private static File dir = null;

    public static void init(Context context) {
        dir = context.getFilesDir();
        // The result of mkdirs is not checked. If the folder is absent, post writes fail and
        // report false or "".
        new File(dir, POST_DIR).mkdirs();
    }

    public static UserInfo loadUserInfo() {
        JSONObject json = read(new File(dir, USER_FILE));
        return json == null ? null : UserInfo.decodeFromJSON(json);
    }

    public static boolean saveUserInfo(UserInfo userInfo) {
        return write(new File(dir, USER_FILE), userInfo.encodeToJSON());
    }

    public static boolean delUserInfo() {
        return del(new File(dir, USER_FILE));
    }

    public static Setting loadSetting() {
        JSONObject json = read(new File(dir, SETTING_FILE));
        return json == null ? null : Setting.decodeFromJSON(json);
    }

    public static boolean saveSetting(Setting setting) {
        return write(new File(dir, SETTING_FILE), setting.encodeToJSON());
    }

    public static boolean delSetting() {
        return del(new File(dir, SETTING_FILE));
    }

    public static OfflinePostTable loadPostTable() {
        JSONObject json = read(new File(dir, POST_TABLE_FILE));
        return json == null ? null : OfflinePostTable.decodeFromJSON(json);
    }

    public static boolean savePostTable(OfflinePostTable table) {
        return write(new File(dir, POST_TABLE_FILE), table.encodeToJSON());
    }

    public static boolean delPostTable() {
        return del(new File(dir, POST_TABLE_FILE));
    }

    public static Post loadPost(String postId) {
        JSONObject json = read(postFile(postId));
        return json == null ? null : Post.decodeFromJSON(json);
    }

    /**
     * Stores the post under a new id (its creation time, so ids sort by age) and returns the id, or
     * "" on failure.
     */
    public static String savePost(Post post) {
        long time = System.currentTimeMillis();
        // If a file already has this millisecond's id, the id is moved up by one until it is free,
        // e.g. two saves in one millisecond get T and T+1.
        while (postFile(String.valueOf(time)).exists()) {
            time++;
        }
        String postId = String.valueOf(time);
        return write(postFile(postId), postJSON(post)) ? postId : "";
    }

    // Overwrites an existing offline post; false if there is none under that id.
    public static boolean updatePost(Post post, String postId) {
        // The exists check comes first, so updatePost never creates a post file.
        return postFile(postId).exists() && write(postFile(postId), postJSON(post));
    }

    public static boolean delPost(String postId) {
        return del(postFile(postId));
    }

    /**
     * Removes the id from the table and stores the table; the post file is deleted only after that
     * succeeds, and the given table is changed only then, so table and files stay matched.
     */
    public static boolean delPostAndUpdateTable(String postId, OfflinePostTable table) {
        // Working on a copy leaves the caller's table untouched if saving fails.
        OfflinePostTable newTable = new OfflinePostTable(table);
        newTable.removeItem(postId);
        if (!savePostTable(newTable)) {
            return false;
        }
        table.removeItem(postId);
        // This runs only after the table is saved, and its result is not reported.
        delPost(postId);
        return true;
    }

    // Post.encodeToJSON stores nick_name Base64-encoded, as Post.decodeFromJSON reads it.
    private static JSONObject postJSON(Post post) {
        return post.encodeToJSON();
    }

    private static File postFile(String postId) {
        return new File(new File(dir, POST_DIR), postId + ".json");
    }

    private static JSONObject read(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            // The whole file is read in one buffer. The loop is needed because read may return
            // fewer bytes than asked, and it stops early at end of stream.
            byte[] data = new byte[(int) file.length()];
            int len = 0;
            while (len < data.length) {
                int n = in.read(data, len, data.length - len);
                if (n < 0) break;
                len += n;
            }
            in.close();
            // Any read or parse failure returns null, the same as a missing file.
            return new JSONObject(new String(data, 0, len, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean write(File file, JSONObject json) {
        try {
            // Any previous contents of the file are replaced.
            OutputStream out = new FileOutputStream(file);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // True when the file is gone afterwards, also when it never existed.
    private static boolean del(File file) {
        return !file.exists() || file.delete();
    }
}
