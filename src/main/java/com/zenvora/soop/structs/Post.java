/*
 * Holds one post as exchanged with the server. decodeFromJSON fills a Post key by key, keeping the
 * constructor default for any key that is missing or of the wrong type, and then calls
 * parseContent to split the content string into PostDetailItem entries. encodeToJSON writes the
 * fields back out, Base64-encoding nick_name again, but it writes only content and not items. The
 * items list is the working form of the content: makeContentFromItems rebuilds a content string
 * from it, getContentString and getImgUrls read it, and post2PostDetail hands the same item
 * objects to a PostDetail that builds request parameters.
 */
package com.zenvora.soop.structs;

import android.app.Activity;

import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Most fields match JSON keys of the same name. postTag is read from the key tag. seq, is_checked,
 * offlinePostId, is_advertise and advertise are never read by decodeFromJSON.
 */
public class Post {
    public int post_id;
    public String content;
    /**
     * -1 is the unset value for both coordinates, and hasNavPt relies on it.
     */
    public float pos_x;
    public float pos_y;
    public int favourite_count;
    public int comment_count;
    public boolean is_favourite;
    public float avg_mark;
    /**
     * cost and time hold the server's strings. post2PostDetail copies only the int _val and _unit
     * fields.
     */
    public String cost;
    public int cost_val;
    public int cost_unit;
    public String time;
    public int time_val;
    public int time_unit;
    public String pos_name;
    public String date;
    public int user_id;
    public String nick_name;
    public String profile_image;
    public int seq;
    public ArrayList<PostDetailItem> items;
    /**
     * When false, item descriptions are still Base64 and getContentString decodes them. When true,
     * post2PostDetail clears the image URL of video items.
     */
    public boolean is_offline;
    public boolean is_checked;
    public String offlinePostId;

    public boolean is_advertise;
    public ArrayList<Advertise> advertise;
    public int postTag;

    /**
     * parseContent splits content on the whole separator, so a single '&' inside an item stays in
     * it.
     */
    public static final String postItemSeperator = "&&&";

    /**
     * -1 marks the ids, seq and position as unset. Both lists start empty, so callers never see
     * null lists.
     */
    public Post(){
        post_id = -1;
        content = "";
        pos_x = -1;
        pos_y = -1;
        favourite_count = 0;
        comment_count = 0;
        is_favourite = false;
        avg_mark = 0;
        cost = "";
        cost_val = 0;
        cost_unit = 0;
        time = "";
        time_val = 0;
        time_unit = 0;
        pos_name = "";
        date = "";
        user_id = -1;
        nick_name = "";
        profile_image = "";
        seq = -1;
        items = new ArrayList<PostDetailItem>();
        is_offline = false;
        is_checked = false;
        offlinePostId = "";

        is_advertise = false;
        advertise = new ArrayList<Advertise>();
        postTag = 0;
    }

    /**
     * Each read has its own try, so one bad or missing key only leaves that field at its default
     * and prints a stack trace. The other fields still decode.
     */
    public static Post decodeFromJSON(JSONObject json){
        Post post = new Post();
        try {
            // Either post_id or id is accepted. If neither is present, getInt throws and post_id
            // stays -1.
            if (json.has("post_id"))
                post.post_id = json.getInt("post_id");
            else
                post.post_id = json.getInt("id");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.content = json.getString("content");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // The value is read as a string and parsed, so a JSON number works because getString
            // turns it into text. A non-numeric string throws NumberFormatException, which is
            // caught, and the field keeps -1.
            post.pos_x = new Float(json.getString("pos_x"));
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.pos_y = new Float(json.getString("pos_y"));
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.postTag = new Integer(json.getString("tag"));
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.favourite_count = json.getInt("favourite_count");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.comment_count = json.getInt("comment_count");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.avg_mark = new Float(json.getString("avg_mark"));
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.cost = json.getString("cost");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.cost_val = json.getInt("cost_val");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.cost_unit = json.getInt("cost_unit");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.time = json.getString("time");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.time_val = json.getInt("time_val");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.time_unit = json.getInt("time_unit");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.pos_name = json.getString("pos_name");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.date = json.getString("date");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.user_id = json.getInt("user_id");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.nick_name = json.getString("nick_name");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.profile_image = json.getString("profile_image");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // Only 1 means true. 0, any other number or a missing key all leave false.
            post.is_favourite = json.getInt("is_favourite") == 1;
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.cost_val = json.getInt("cost_val");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.cost_unit = json.getInt("cost_unit");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.time_val = json.getInt("time_val");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.time_unit = json.getInt("time_unit");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            post.is_offline = json.getInt("is_offline") == 1;
        }catch (Exception e){
            e.printStackTrace();
        }
        // nick_name arrives Base64-encoded and is decoded here. encodeToJSON encodes it again.
        post.nick_name = Util.getStringFromBase64(post.nick_name);
        // Runs last so that content and is_offline are both set before the items are built.
        post.parseContent();
        return post;
    }

    /**
     * Booleans are written as 1 or 0 so that decodeFromJSON can read them back. Items are not
     * serialized, so if items were edited, content must be refreshed (for example from
     * makeContentFromItems) before encoding.
     */
    public JSONObject encodeToJSON(){
        JSONObject object = new JSONObject();
        try{
            object.put("post_id", post_id);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("content", content);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // The float is stored as a JSON number. decodeFromJSON reads it back through getString
            // and Float parsing.
            object.put("pos_x", pos_x);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("pos_y", pos_y);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("favourite_count", favourite_count);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("comment_count", comment_count);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("avg_mark", avg_mark);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("cost", cost);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("cost_val", cost_val);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("cost_unit", cost_unit);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("time", time);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("time_val", time_val);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("time_unit", time_unit);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("pos_name", pos_name);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("date", date);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("user_id", user_id);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("nick_name", Util.getBase64String(nick_name));
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("profile_image", profile_image);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("is_favourite", is_favourite ? 1 : 0);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("cost_unit", cost_unit);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("cost_unit", cost_unit);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("time_val", time_val);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("time_unit", time_unit);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            object.put("is_offline", is_offline ? 1 : 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Joins each item's toString with &&&, with no separator after the last item. Example: an item
     * with imgUrl u1 and desc d1, then a text-only item with desc d2, give "u1;;;d1&&&;;;d2". An
     * empty list gives "".
     */
    public String makeContentFromItems(){
        String text = "";
        for (int i = 0; i < items.size(); i ++)
            text += items.get(i).toString() + (i == items.size() - 1 ? "" : postItemSeperator);
        return text;
    }

    /**
     * Concatenates every description with no separator between them. For online posts each desc is
     * Base64-decoded first.
     */
    public String getContentString(){
        String str = "";
        for (int i = 0; i < items.size(); i ++)
            if (is_offline)
                str += items.get(i).desc;
            else
                str += Util.getStringFromBase64(items.get(i).desc);
        return str;
    }

    /**
     * Video items contribute their thumbnail, image-only items their image URL, and text-only
     * items nothing. Because of that, the indices of the result need not line up with items.
     */
    public ArrayList<String> getImgUrls(){
        ArrayList<String> imgUrls = new ArrayList<String>();
        for (int i = 0; i < items.size(); i ++){
            if (items.get(i).isExistImg() && !items.get(i).isExistVideo())
                imgUrls.add(items.get(i).imgUrl);
            if (items.get(i).isExistVideo())
                imgUrls.add(items.get(i).thumbUrl);
        }
        return imgUrls;
    }

    /**
     * Empty content returns early and leaves any existing items in place rather than clearing
     * them. Example: "u1;;;d1&&&;;;d2" becomes two items.
     */
    public void parseContent(){
        if (content.isEmpty())
            return;
        items.clear();
        // split takes a regex, but & has no special meaning, so &&& matches literally. Trailing
        // empty pieces are dropped.
        for (String item : content.split(postItemSeperator))
            items.add(PostDetailItem.parse(item, is_offline));
    }

    /**
     * -1 is this class's default and 0 is PostDetail's default. Either value on either axis means
     * there is no point.
     */
    public boolean hasNavPt(){
        if (pos_y == -1 || pos_x == -1)
            return false;
        if (pos_y == 0 || pos_x == 0)
            return false;
        return true;
    }

    /**
     * The returned object shares its PostDetailItem objects with post, so any change made
     * through it also changes the source post. A null post gives an empty PostDetail.
     */
    public static PostDetail post2PostDetail(Activity activity, Post post){
        PostDetail postDetail = new PostDetail();

        if (post == null)
            return postDetail;

        // money, time and their units come from the int _val and _unit fields, not from the cost
        // and time strings.
        postDetail.avg_mark = post.avg_mark;
        postDetail.money = post.cost_val;
        postDetail.money_unit = post.cost_unit;
        postDetail.time = post.time_val;
        postDetail.time_unit = post.time_unit;
        postDetail.pos_x = post.pos_x;
        postDetail.pos_y = post.pos_y;
        postDetail.pos_name = post.pos_name;
        // Cleared first so that the result holds exactly the post's items in the same order.
        postDetail.items.clear();
        postDetail.items.addAll(post.items);

        // Clearing imgUrl makes isExistImg false, so getImgFileObj and the file_items string take
        // the video branch. Because the item objects are shared, post.items is cleared too.
        if (post.is_offline){
            for (int i = 0; i < postDetail.items.size(); i ++){
                PostDetailItem item = postDetail.items.get(i);
                if (item.isExistVideo())
                    item.imgUrl = "";
            }
        }

        return postDetail;
    }
}
