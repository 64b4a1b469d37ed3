/*
 * Gathers the editable parts of a post and turns them into request parameters. requestParams
 * writes position, rating, cost and time, plus three item strings: each item's image or video
 * state, whether each has text, and the Base64 texts. All three strings follow items order.
 * imgFilePaths and videoFilePaths list the local files behind the items marked 1 or 2 in
 * file_items.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.communication.RequestParams;
import com.zenvora.soop.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class PostDetail {

    public ArrayList<PostDetailItem> items;
    public float avg_mark;
    public int money;
    public int money_unit;
    public int time;
    public int time_unit;
    public float pos_x;
    public float pos_y;
    public String pos_name;

    /**
     * With these zero defaults, requestParams leaves out cost and time. avg_mark 0 is still sent,
     * because only -1 is skipped.
     */
    public PostDetail(){
        items = new ArrayList<PostDetailItem>();
        avg_mark = 0;
        money = 0;
        money_unit = 0;
        time = 0;
        time_unit = 0;
        pos_x = 0;
        pos_y = 0;
        pos_name = "";
    }

    /**
     * Adds to the given params and returns that same object, or returns null when given null.
     * avg_mark -1 means leave the key out. cost and time are sent with their units only when
     * nonzero.
     */
    public RequestParams requestParams(RequestParams params){
        if (params == null) return null;
        params.put("pos_name", pos_name);
        params.put("pos_x", "" + pos_x);
        params.put("pos_y", "" + pos_y);
        if (avg_mark != -1)
            params.put("avg_mark", "" + avg_mark);
        if (!moneyString().isEmpty()) {
            params.put("cost", moneyString());
            params.put("cost_unit", "" + money_unit);
        }
        if (!timeString().isEmpty()) {
            params.put("time", timeString());
            params.put("time_unit", "" + time_unit);
        }
        params.put("file_items", imgExistanceString());
        params.put("text_items", txtExistanceString());
        params.put("texts", txtWholeString());
        return params;
    }

    /**
     * Checking null here keeps the put below from running on the null that requestParams would
     * return. delItems must not be null. An empty list sends an empty del_items.
     */
    public RequestParams requestParams_withDelItems(RequestParams params, ArrayList<String> delItems){
        if (params == null) return null;
        RequestParams _params = requestParams(params);
        _params.put("del_items", removedImgString(delItems));
        return _params;
    }

    /**
     * This returns local image files and also the thumbnail file of each local video item.
     */
    public ArrayList<File> imgFilePaths(){
        ArrayList<File> files = new ArrayList<File>();
        for (int i = 0; i < items.size(); i ++){
            PostDetailItem item = items.get(i);
            if (item.getImgFileObj() != null)
                files.add(item.getImgFileObj());
        }
        return files;
    }

    public ArrayList<String> videoFilePaths(){
        ArrayList<String> files = new ArrayList<String>();
        for (int i = 0; i < items.size(); i ++){
            PostDetailItem item = items.get(i);
            if (item.getVideoFileObj() != null)
                files.add(item.getVideoFileObj().getAbsolutePath());
        }
        return files;
    }

    /**
     * Zero stands for no value. It yields "", so requestParams omits both the key and its unit.
     */
    private String moneyString(){
        if (money == 0) return "";
        return "" + money;
    }

    private String timeString(){
        if (time == 0) return "";
        return "" + time;
    }

    /**
     * One comma-separated entry per item: 1 for a local image, the URL for a remote image, 2 for a
     * local video, thumb[video] for a remote video, and 0 for text only. An item with both an
     * image and a video takes the image branch. Example: a local image, a text-only item and a
     * remote video give "1,0,t[v]".
     */
    private String imgExistanceString(){
        String str = "";
        for (int i = 0; i < items.size(); i ++) {
            PostDetailItem item = items.get(i);
            if (item.isExistImg()) {
                if (item.isImgFile())
                    str += "1,";
                else
                    str += item.imgUrl + ",";
            } else {
                if (item.isExistVideo()){
                    if (item.isVideoFile())
                        str += "2,";
                    else
                        str += item.thumbUrl + "[" + item.videoUrl + "],";
                }else
                    str += "0,";
            }
        }
        // Drops the trailing comma. An empty items list gives "".
        if (!str.isEmpty())
            if (str.lastIndexOf(',') == str.length() - 1)
                str = str.substring(0, str.length() - 1);
            return str;
    }

    /**
     * Gives 1 or 0 per item in item order. texts skips items with an empty desc, so these flags
     * show which items its entries belong to.
     */
    private String txtExistanceString(){
        String str = "";
        for (int i = 0; i < items.size(); i ++)
            if (!items.get(i).desc.isEmpty())
                str += "1,";
            else
                str += "0,";
        if (!str.isEmpty())
            if (str.lastIndexOf(',') == str.length() - 1)
                str = str.substring(0, str.length() - 1);
        return str;
    }

    private String removedImgString(ArrayList<String> delItems){
        String str = "";
        for (int i = 0; i < delItems.size(); i ++)
            str += delItems.get(i) + ",";
        if (!str.isEmpty())
            if (str.lastIndexOf(',') == str.length() - 1)
                str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * Base64 of each non-empty desc, joined by &&&. Example: descs a, empty, b give two entries.
     * The last appended character is always &, so the cut of three characters removes exactly the
     * trailing &&&.
     */
    private String txtWholeString(){
        String str = "";
        for (int i = 0; i < items.size(); i ++){
            PostDetailItem item = items.get(i) ;
            if (!item.desc.isEmpty())
                str += Util.getBase64String(item.desc) + "&&&";
        }
        if (!str.isEmpty())
            if (str.lastIndexOf('&') == str.length() - 1)
                str = str.substring(0, str.length() - 3);
        return str;
    }
}
