package com.zenvora.soop.structs;

import com.zenvora.soop.controls.CustomLayout.PostEdit.PostDetailItemLayout;

import java.io.File;

public class PostDetailItem {
    public String imgUrl;
    public String desc;
    public boolean descDecoded;

    public ExtraData extraData;

    public static final String postDetailItemSeperator = ";;;";

    public static final String fileIndicator = "file://";

    public String videoUrl;
    public String thumbUrl;

    /**
     * Editor state for the item layout. Both flags start false and the listeners start null.
     */
    public static class ExtraData{
        public boolean isThumbSelected;
        public boolean isTxtFocused;
        public PostDetailItemLayout.OnThumbImgSelectListener imgSelectListener;
        public PostDetailItemLayout.OnFocusChangedListener focusChangedListener;
        public PostDetailItemLayout.OnItemValidListener validListener;

        public ExtraData(){
            isThumbSelected = false;
            isTxtFocused = false;
        }
    }
    public PostDetailItem(){
        imgUrl = "";
        desc = "";
        descDecoded = false;

        videoUrl = "";
        thumbUrl = "";

        extraData = new ExtraData();

    }



    /**
     * Example: imgUrl a.jpg with desc hi gives "a.jpg;;;hi". A video with thumbnail t.jpg and URL
     * v.mp4 gives "t.jpg[v.mp4];;;hi". The ;;; is always written, even when desc is empty.
     */
    public String toString(){
        String str = "";
        if (isExistImg())
            str = imgUrl;
        if (isExistVideo())
            str += thumbUrl + "[" + videoUrl + "]";
        str += postDetailItemSeperator;
        str += desc;
        return str;
    }

    public boolean isExistVideo(){
        return !videoUrl.isEmpty();
    }

    public boolean isExistImg(){
        return !imgUrl.isEmpty();
    }

    public boolean isImgFile(){
        if (!isExistImg()) return false;
        if (imgUrl.contains(fileIndicator))
            return true;
        else
            return false;
    }

    public boolean isVideoFile(){
        if (!isExistVideo()) return false;
        if (videoUrl.contains(fileIndicator))
            return true;
        else
            return false;
    }

    public File getImgFileObj(){
        if (isExistImg() && isImgFile())
            return new File(imgUrl.substring(fileIndicator.length()));
        if (isExistVideo() && isVideoFile()){
            return new File(thumbUrl.substring(fileIndicator.length()));
        }
        return null;
    }

    public File getVideoFileObj(){
        if (isExistVideo() && isVideoFile())
            return new File(videoUrl.substring(fileIndicator.length()));
        return null;
    }

    public boolean isValid(){
        return isExistVideo() || isExistImg() || !desc.isEmpty();
    }

    /**
     * The first part is the media and the second is the desc. Missing parts become "". A '[' marks
     * a video: the text before it is the thumbnail and the text up to the final character is the
     * video URL. Example: "t.jpg[v.mp4];;;hi" gives thumbUrl t.jpg, videoUrl v.mp4, empty imgUrl
     * and desc hi.
     */
    public static PostDetailItem parse(String str, boolean decodeFlag){
        PostDetailItem item = new PostDetailItem();
        String[] strs = str.split(postDetailItemSeperator);
        item.imgUrl = strs.length > 0 ? strs[0] : "";
        if (item.imgUrl.indexOf('[') != -1){
            String thumb = item.imgUrl.substring(0, item.imgUrl.indexOf('['));
            // Drops the last character, which is expected to be the closing ']'.
            item.videoUrl = item.imgUrl.substring(item.imgUrl.indexOf('[') + 1, item.imgUrl.length() - 1);
            item.imgUrl = "";
            item.thumbUrl = thumb;
        }else{
            item.videoUrl = "";
            item.thumbUrl = "";
        }
        item.desc = strs.length > 1 ? strs[1] : "";
        return item;
    }
}
