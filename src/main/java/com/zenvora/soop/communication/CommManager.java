/*
 * Wraps each backend call of the app in a static method that turns typed arguments into form
 * parameters, sends them over HTTP and hands the reply to a parser callback. Every request method
 * follows the same path. It builds the endpoint URL from getServiceBaseUrl plus a fixed path and
 * takes a handler from a CommParser factory method. It then attaches the caller's CommDelegate to
 * that handler, fills a RequestParams and sends it through a new AtHttpClient using the timeout
 * from getTimeOut. Results arrive later through the callback, never as a return value, and
 * exceptions raised while the request is being set up go to the same callback's onError.
 */
package com.zenvora.soop.communication;

import com.zenvora.soop.activities.Other.SearchOptionActivity;
import com.zenvora.soop.activities.User.UseSumActivity;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.PostDetail;
import com.zenvora.soop.structs.SoopDetail;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds no fields and no instance state; each request method creates its params, client and
 * callback locally, so one call never reads what another call left behind.
 */
public class CommManager {

    /**
     * Logs in by POST to checkLogin with the email, password and push token from the arguments.
     * The reply goes through the handler from logInRequest_handler, which getMyInfo also uses, so
     * both flows deliver the same kind of result to the delegate.
     */
    public static void logIn(final CommDelegate delegate, UserInfo userInfo, String token) {
        final String url = getServiceBaseUrl() + "checkLogin";

        // The delegate is attached before the request is started, because the callback reaches the
        // caller only through this field; setting it after the post call could let a fast reply
        // arrive with no delegate set.
        final AtStringCallback callback = CommParser.logInRequest_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("email",      userInfo.email);
            param.put("password",   userInfo.pwd);
            // Unlike signUp, which sends the token unchanged, this endpoint receives it with an
            // "a_" prefix, so the two endpoints get different forms of the same value.
            param.put("token",      "a_" + token);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            // Anything thrown while reading userInfo, building params or starting the request is
            // caught here, including a NullPointerException from a null userInfo. It is printed
            // and passed to callback.onError with a null first argument and a code of 0 rather
            // than propagating, and every request method in this class handles failures the same
            // way.
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Ends the given user's session by POST to logout; the int id travels as a decimal string
     * built with the "" + concatenation, as all numeric parameters in this class do.
     */
    public static void logOut(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "logout";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Registers an account by POST to register using the email, nickname, password and token, with
     * the reply parsed by the generic operate_handler.
     */
    public static void signUp(final CommDelegate delegate, UserInfo userInfo, String token) {
        final String url = getServiceBaseUrl() + "register";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("email",          userInfo.email);
            // Only the nickname goes through Util.getBase64String here; email, password and token
            // are put into the form as given.
            param.put("nick_name",      Util.getBase64String(userInfo.nick));
            param.put("password",       userInfo.pwd);
            param.put("token",          token);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Sends the editable profile fields to updateInfo. When profileUrl names an existing local
     * file, the same fields are posted as a multipart form with that file under the part name
     * "file"; otherwise a plain form POST is sent without any image.
     */
    public static void updateInfo(final CommDelegate delegate, UserInfo userInfo, String profileUrl) {
        final String url = getServiceBaseUrl() + "updateInfo";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id",    userInfo.userId + "");
            // Description and nickname go through Util.getBase64String like the nickname in
            // signUp. Appending "" to each value also turns any null into the literal text "null",
            // both here and for birth and sex.
            param.put("desc",       Util.getBase64String(userInfo.desc) + "");
            param.put("birthday",   userInfo.birth + "");
            param.put("sex",        userInfo.sex + "");
            param.put("nick_name",  Util.getBase64String(userInfo.nick) + "");

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());

            // Example: profileUrl "" or a path to a deleted file takes the plain post branch,
            // while a path to an existing file takes postFormWithFiles. A null profileUrl throws
            // at isEmpty(), lands in the catch below and no request is sent.
            if (profileUrl.isEmpty() || !new File(profileUrl).exists()) client.post(url, param, callback);
            else client.postFormWithFiles(url, param, "file", profileUrl, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the user's own record by GET from getMyInfo. Because it reuses the login handler,
     * the delegate receives the same shape of result as after logIn.
     */
    public static void getMyInfo(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getMyInfo";

        final AtStringCallback callback = CommParser.logInRequest_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Lists soops by GET from getSoopList, filtered by type and user id. The boolean selectAll is
     * encoded as select_all 1 for true and 0 for false.
     */
    public static void getSoopList(final CommDelegate delegate, int type, int user_id, boolean selectAll) {
        final String url = getServiceBaseUrl() + "getSoopList";

        final AtStringCallback callback = CommParser.soopListRequest_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("type", "" + type);
            param.put("user_id", "" + user_id);
            // Example: type 2, user_id 15 and selectAll false produce the parameters type=2,
            // user_id=15 and select_all=0.
            param.put("select_all", "" + (selectAll ? 1 : 0));

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Asks getSoopItem for one soop by id but parses the reply with the same list handler as
     * getSoopList, so the delegate gets this single item through the list result path.
     */
    public static void getSoopItem(final CommDelegate delegate, int soop_id) {
        final String url = getServiceBaseUrl() + "getSoopItem";

        final AtStringCallback callback = CommParser.soopListRequest_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("soop_id", "" + soop_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches one soop's details by GET from getSoopInfo, sending the viewing user's id next to
     * the soop id; soopInfo_handler parses the reply.
     */
    public static void getSoopInfo(final CommDelegate delegate, int soop_id, int user_id) {
        final String url = getServiceBaseUrl() + "getSoopInfo";

        final AtStringCallback callback = CommParser.soopInfo_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("soop_id", "" + soop_id);
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Returns true when the summed size of all video files in detail exceeds 50 * 1024 * 1024 =
     * 52,428,800. For each item it asks getVideoFileObj(), skips items that return null, and adds
     * the count that FileInputStream.available() reports. A file that cannot be opened or read is
     * logged and adds nothing, so such files never make the check fail. It is package-private and
     * is called by uploadPost and updatePost before any request is built.
     */
    static boolean isVideoFileCapLimited(final PostDetail detail) {
        // The running total is in bytes, as reported by available(). Example: two videos of
        // 30,000,000 and 25,000,000 bytes sum to 55,000,000, which is above 52,428,800, so the
        // method returns true.
        long kbSize = 0;

        for (int i = 0; i < detail.items.size(); i++) {

            File videoFile = detail.items.get(i).getVideoFileObj();
            if (videoFile == null) continue;

            try {
                // The stream is opened only to ask available() for the byte count of this one
                // file.
                FileInputStream fis = new FileInputStream(videoFile);
                kbSize += fis.available();
                fis.close();
            }
            catch (FileNotFoundException e) { e.printStackTrace(); }
            catch (IOException e) { e.printStackTrace(); }
        }
        // The comparison is strict, so a total of exactly 52,428,800 bytes still passes and only a
        // larger total is refused.
        if (kbSize > 50 * 1024 * 1024) return true;
        return false;
    }

    /**
     * Creates a post by multipart POST to writePost. The form carries the user id, the fields that
     * detail.requestParams adds, image files under "file[]" and video files under "file_video[]".
     * Posts whose videos sum to more than 52,428,800 bytes are refused before any network work.
     */
    public static void uploadPost(final CommDelegate delegate, int user_id, PostDetail detail) {

        // When the size check trips, the delegate's operateResult is called directly and
        // synchronously with ERRCODE_NORMAL and a fixed message. No callback is made and no
        // request is sent. This check runs outside the try block, so an exception thrown from it
        // reaches the caller instead of onError.
        if (isVideoFileCapLimited(detail)) {
            delegate.operateResult(CommErrMgr.ERRCODE_NORMAL, "동영상파일용량이 50M 초과합니다.");
            return;
        }

        final String url = getServiceBaseUrl() + "writePost";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            // user_id is put first and the map is handed to detail.requestParams. Whatever object
            // that call returns replaces param and is the one that gets sent.
            param = detail.requestParams(param);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());

            // The file lists come from detail.imgFilePaths() and detail.videoFilePaths() and are
            // attached as repeated parts named "file[]" and "file_video[]".
            client.postFormWithFiles_FileObj(url, param,
                    "file[]", detail.imgFilePaths(),
                    "file_video[]", detail.videoFilePaths(),
                    callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Follows the same flow as uploadPost but sends to updatePost, keyed by post_id instead of
     * user_id. delItemIds is handed to requestParams_withDelItems together with the map, and that
     * call's return value is what gets sent.
     */
    public static void updatePost(final CommDelegate delegate, int post_id, PostDetail detail, ArrayList<String> delItemIds) {

        // Same 52,428,800 byte limit and the same early synchronous reply to the delegate as in
        // uploadPost; no request leaves when it trips.
        if (isVideoFileCapLimited(detail)) {
            delegate.operateResult(CommErrMgr.ERRCODE_NORMAL, "동영상파일용량이 50M 초과합니다.");
            return;
        }

        final String url = getServiceBaseUrl() + "updatePost";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("post_id", "" + post_id);
            param = detail.requestParams_withDelItems(param, delItemIds);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());

            client.postFormWithFiles_FileObj(url, param,
                    "file[]", detail.imgFilePaths(),
                    "file_video[]", detail.videoFilePaths(),
                    callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Searches by GET with the keyword and user id, then lets the SearchSetting add its own
     * options. Because of the "" + concatenation, a null keyword is sent as the text "null" rather
     * than failing.
     */
    public static void search(final CommDelegate delegate, String keyword, SearchOptionActivity.SearchSetting setting, int user_id) {
        final String url = getServiceBaseUrl() + "search";

        final AtStringCallback callback = CommParser.search_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("search", "" + keyword);
            param.put("user_id", "" + user_id);
            // The setting's return value replaces param and is what gets sent. A null setting
            // throws here, inside the try, so the failure goes to onError.
            param = setting.requestParams(param);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches by GET from getSettingNewList with only the user id; settingNewList_handler parses
     * the reply.
     */
    public static void getSettingNewList(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getSettingNewList";

        final AtStringCallback callback = CommParser.settingNewList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the user's newsfeed by GET with only the user id; the reply goes to
     * newsFeedList_handler.
     */
    public static void getNewsfeedList(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getNewsfeedList";

        final AtStringCallback callback = CommParser.newsFeedList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Deletes one newsfeed entry by POST to deleteNewsfeed. No user id is sent, only the entry's
     * id, and the generic operate_handler parses the reply.
     */
    public static void delNewsFeed(final CommDelegate delegate, int newsfeed_id) {
        final String url = getServiceBaseUrl() + "deleteNewsfeed";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("newsfeed_id", "" + newsfeed_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Marks a newsfeed entry as visited by POST to visitNewsfeed using an int id.
     */
    public static void visitNewsfeed(final CommDelegate delegate, int newsfeed_id) {
        final String url = getServiceBaseUrl() + "visitNewsfeed";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("newsfeed_id", "" + newsfeed_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Overload of visitNewsfeed for ids held as text. It uses the same endpoint and handler, and
     * the "" + concatenation sends a null id as the text "null".
     */
    public static void visitNewsfeed(final CommDelegate delegate, String newsfeed_id) {
        final String url = getServiceBaseUrl() + "visitNewsfeed";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("newsfeed_id", "" + newsfeed_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the user's message list by GET; msgList_handler parses the reply.
     */
    public static void getMsgList(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getMsgList";

        final AtStringCallback callback = CommParser.msgList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Deletes by POST the messages tied to one sender for the given user; both ids are sent as
     * decimal strings.
     */
    public static void deleteMsg(final CommDelegate delegate, int user_id, int sender_id) {
        final String url = getServiceBaseUrl() + "deleteMsg";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("sender_id", "" + sender_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Marks messages from a sender as visited by POST to visitMsg, with the same two parameters as
     * deleteMsg.
     */
    public static void visitMsg(final CommDelegate delegate, int user_id, int sender_id) {
        final String url = getServiceBaseUrl() + "visitMsg";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("sender_id", "" + sender_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches by GET the message items between user_id and receiver_id; the reply goes to
     * msgItemList_handler, not to the handler used by getMsgList.
     */
    public static void getUserMsgList(final CommDelegate delegate, int user_id, int receiver_id) {
        final String url = getServiceBaseUrl() + "getUserMsgList";

        final AtStringCallback callback = CommParser.msgItemList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("receiver_id", "" + receiver_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Sends a message by POST with the text under the key content. A null text is sent as "null"
     * because of the concatenation.
     */
    public static void sendMsg(final CommDelegate delegate, int user_id, int receiver_id, String text) {
        final String url = getServiceBaseUrl() + "sendMsg";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("receiver_id", "" + receiver_id);
            param.put("content", "" + text);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the chat items of one plan soop by GET. Only plan_soop_id is sent, no user id.
     */
    public static void getChattingList(final CommDelegate delegate, final int plan_soop_id) {
        final String url = getServiceBaseUrl() + "getChattingList";

        final AtStringCallback callback = CommParser.chattingItemList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("plan_soop_id", "" + plan_soop_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Posts one chat message to a plan soop by POST, with the sender's id, the plan soop id and
     * the text as content.
     */
    public static void sendChatting(final CommDelegate delegate, int user_id, int plan_soop_id, String text) {
        final String url = getServiceBaseUrl() + "sendChatting";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("plan_soop_id", "" + plan_soop_id);
            param.put("content", "" + text);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the notice list for a user by GET; noticeList_handler parses the reply.
     */
    public static void getNoticeList(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getNoticeList";

        final AtStringCallback callback = CommParser.noticeList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches one notice by id but reuses the notice list handler, so the single notice reaches
     * the delegate through the list result path.
     */
    public static void getNotice(final CommDelegate delegate, int notice_id) {
        final String url = getServiceBaseUrl() + "getNotice";

        final AtStringCallback callback = CommParser.noticeList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("notice_id", "" + notice_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Follows or unfollows through the single follow endpoint. The direction is carried by state,
     * where 1 means isFollow was true and 0 means it was false.
     */
    public static void follow(final CommDelegate delegate, int user_id, int follow_id, boolean isFollow) {
        final String url = getServiceBaseUrl() + "follow";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("follow_id", "" + follow_id);
            param.put("state", "" + (isFollow ? 1 : 0));

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches by GET the users that user_id follows; the reply is parsed by followList_handler,
     * which getFollowerList shares.
     */
    public static void getFollowList(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getFollowList";

        final AtStringCallback callback = CommParser.followList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches by GET the users following user_id, sharing followList_handler with getFollowList,
     * so both lists reach the delegate in the same form.
     */
    public static void getFollowerList(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getFollowerList";

        final AtStringCallback callback = CommParser.followList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Queries the follow relation by GET. The answer is parsed by the generic operate_handler
     * rather than a dedicated parser, so it reaches the delegate through the same path as plain
     * operation results.
     */
    public static void isFollow(final CommDelegate delegate, int user_id, int follow_id) {
        final String url = getServiceBaseUrl() + "isFollow";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("follow_id", "" + follow_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the user's own posts by GET; the reply goes to postList_handler.
     */
    public static void getMyPostList(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getMyPostList";

        final AtStringCallback callback = CommParser.postList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the posts the user liked by GET, parsed by the same postList_handler as
     * getMyPostList.
     */
    public static void getLikePostList(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getLikePostList";

        final AtStringCallback callback = CommParser.postList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches a single post from getPostView for a given viewer. It reuses postList_handler, so
     * the one post arrives through the list result path.
     */
    public static void getPost(final CommDelegate delegate, int post_id, int user_id) {
        final String url = getServiceBaseUrl() + "getPostView";

        final AtStringCallback callback = CommParser.postList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("post_id", "" + post_id);
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches posts near a map position, with x and y sent as decimal text through
     * double-to-string concatenation. The int sort_type is translated into a column name before
     * sending.
     */
    public static void getPostListByPos(final CommDelegate delegate, int sort_type, int user_id, double x, double y) {
        final String url = getServiceBaseUrl() + "getPostListByPos";

        final AtStringCallback callback = CommParser.postList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            // Mapping: 0 gives "reg_date", 1 gives "favourite" and 2 gives "avg_mark". Any other
            // value, for example 3 or -1, matches no branch and the request goes out with no
            // sort_type key at all.
            if (sort_type == 0) param.put("sort_type", "reg_date");
            else if (sort_type == 1) param.put("sort_type", "favourite");
            else if (sort_type == 2) param.put("sort_type", "avg_mark");
            param.put("user_id", "" + user_id);
            param.put("x", "" + x);
            param.put("y", "" + y);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Files a report by POST with the reporter, the reported user, a type code, the item id and
     * the report text under report_content.
     */
    public static void report(final CommDelegate delegate, int user_id, int reported_id, int type, int item_id, String content) {
        final String url = getServiceBaseUrl() + "report";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("reported_id", "" + reported_id);
            param.put("type", "" + type);
            param.put("item_id", "" + item_id);
            param.put("report_content", "" + content);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches comments by GET for an item identified by type and item_id; the same pair is used by
     * writeComment.
     */
    public static void getCommentList(final CommDelegate delegate, int type, int item_id) {
        final String url = getServiceBaseUrl() + "getCommentList";

        final AtStringCallback callback = CommParser.commentList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("type", "" + type);
            param.put("item_id", "" + item_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Writes a comment by POST on the item picked by type and item_id. The text goes under content
     * and becomes "null" if null.
     */
    public static void writeComment(final CommDelegate delegate, int user_id, int type, int item_id, String content) {
        final String url = getServiceBaseUrl() + "writeComment";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("type", "" + type);
            param.put("item_id", "" + item_id);
            param.put("content", "" + content);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Invites users to a plan soop by POST. invited_ids is passed through as one string; this
     * method neither splits nor checks it.
     */
    public static void invite(final CommDelegate delegate, int user_id, int plan_soop_id, String invited_ids) {
        final String url = getServiceBaseUrl() + "invite";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("plan_soop_id", "" + plan_soop_id);
            param.put("invited_ids", "" + invited_ids);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Sets or clears a favourite on an item by POST. state is 1 for true and 0 for false, and type
     * selects the kind of item.
     */
    public static void favourite(final CommDelegate delegate, int user_id, int item_id, int type, boolean isFavourite) {
        final String url = getServiceBaseUrl() + "favourite";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("item_id", "" + item_id);
            param.put("type", "" + type);
            param.put("state", "" + (isFavourite ? 1 : 0));

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Stores a post's placement inside a soop by POST to setSoopPostLocation. The post id, x and y
     * position and tag are all read from the given Post, so a null postItem throws inside the try
     * and goes to onError.
     */
    public static void writeSoopPost(final CommDelegate delegate, int soop_id, Post postItem) {
        final String url = getServiceBaseUrl() + "setSoopPostLocation";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("soop_id",    "" + soop_id);
            param.put("post_id",    "" + postItem.post_id);
            param.put("pos_x",      "" + postItem.pos_x);
            param.put("pos_y",      "" + postItem.pos_y);
            param.put("tag",        "" + postItem.postTag);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Creates a soop by multipart POST to writeSoop, uploading imageUrl under the part name
     * "file". Unlike updateInfo, this method does not check that the path exists before choosing
     * the multipart call. soopWrite_handler parses the reply.
     */
    public static void writeSoop(final CommDelegate delegate, int user_id, SoopDetail soopDetail,
                                 String imageUrl) {
        final String url = getServiceBaseUrl() + "writeSoop";

        final AtStringCallback callback = CommParser.soopWrite_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id",    "" + user_id);
            param.put("title",      "" + soopDetail.title);
            param.put("type",       "" + soopDetail.type);
            param.put("tags",       "" + soopDetail.tags);
            param.put("open_scope", "" + soopDetail.open_scope);
            param.put("post_ids",   "" + soopDetail.post_ids);
            param.put("map_zoom",   "" + soopDetail.map_zoom);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.postFormWithFiles(url, param, "file", imageUrl, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Updates a soop by multipart POST to updateSoop1 with the image under "file". Compared with
     * writeSoop it sends soop_id instead of user_id and leaves out type and map_zoom, and
     * soopUpdate_handler parses the reply.
     */
    public static void updateSoop(final CommDelegate delegate, int soop_id, SoopDetail soopDetail,
                                  String imageUrl) {
        final String url = getServiceBaseUrl() + "updateSoop1";

        final AtStringCallback callback = CommParser.soopUpdate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("soop_id",    "" + soop_id);
            param.put("title",      "" + soopDetail.title);
            param.put("tags",       "" + soopDetail.tags);
            param.put("open_scope", "" + soopDetail.open_scope);
            param.put("post_ids",   "" + soopDetail.post_ids);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.postFormWithFiles(url, param, "file", imageUrl, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches by GET the user list for a given user and soop; the reply is parsed by
     * inviteList_handler.
     */
    public static void getUserList(final CommDelegate delegate, int user_id, int soop_id) {
        final String url = getServiceBaseUrl() + "getUserList";

        final AtStringCallback callback = CommParser.inviteList_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("soop_id", "" + soop_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    // 차단하거나 해제 => 서버
    public static void forbid(final CommDelegate delegate, int user_id, int forbiden_id, boolean state) {
        // Sends the block or unblock as a POST. state is 1 for true and 0 for false, and the key
        // forbiden_id is spelled the same way here and in isForbidden.
        final String url = getServiceBaseUrl() + "forbid";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("forbiden_id", "" + forbiden_id);
            param.put("state", "" + (state ? 1 : 0));

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    // 차단인지 아닌지 평가 => 서버
    public static void isForbidden(final CommDelegate delegate, int user_id, int forbiden_id) {
        // Queries block state by GET with the same two keys forbid uses; forbiddenState_handler
        // parses the answer.
        final String url = getServiceBaseUrl() + "isForbidden";

        final AtStringCallback callback = CommParser.forbiddenState_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("forbiden_id", "" + forbiden_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Deletes a post by POST. The signature takes post_id before user_id, while both are sent
     * under their own keys, so the argument order matters only to callers.
     */
    public static void deletePost(final CommDelegate delegate, int post_id, int user_id) {
        final String url = getServiceBaseUrl() + "deletePost";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("post_id", "" + post_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Deletes a soop by POST; as in deletePost, the soop id comes first in the signature, while
     * the form uses named keys.
     */
    public static void deleteSoop(final CommDelegate delegate, int soop_id, int user_id) {
        final String url = getServiceBaseUrl() + "deleteSoop";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("soop_id", "" + soop_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Asks for a password reset mail by GET. The email is put as given, without the "" +
     * concatenation the numeric parameters use.
     */
    public static void sendPwdResetRequest(final CommDelegate delegate, String email) {
        final String url = getServiceBaseUrl() + "sendPwdResetEmail";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            // Passing the raw value means a null email is handed to RequestParams as null rather
            // than being turned into "null".
            param.put("email", email);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Changes the password by POST, sending the current password as cur_password and the new one
     * as password, both without conversion.
     */
    public static void changedPwdRequest(final CommDelegate delegate, int user_id, String cur_pwd, String pwd) {
        final String url = getServiceBaseUrl() + "changePwd";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("cur_password", cur_pwd);
            param.put("password", pwd);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Records by POST that the user agreed, with only the user id sent; the generic handler parses
     * the reply.
     */
    public static void agreeProfit(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "agreeProfit";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the user's available point balance by GET; availablePoint_handler parses the reply.
     */
    public static void getAvailablePoint(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getAvailablePoint";

        final AtStringCallback callback = CommParser.availablePoint_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Sends a caller-built RequestParams as-is by POST to sendRequestPoint. Only the URL, timeout
     * and callback are supplied here, so the caller owns every form field.
     */
    public static void sendRequestPoint(final CommDelegate delegate, RequestParams param) {
        final String url = getServiceBaseUrl() + "sendRequestPoint";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Reads the agreement state from isProfitAgreed using POST, not GET, and parses the answer
     * with the generic operate_handler.
     */
    public static void getAgreeState(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "isProfitAgreed";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches a settings text by GET from getSetting. The UseSumActivity constant passed as type
     * picks which type string is sent.
     */
    public static void getUseSum(final CommDelegate delegate, int type) {
        final String url = getServiceBaseUrl() + "getSetting";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();

            // The three constants map to "personal_info_policy", "personal_info_provide" and
            // "service_use_agreement". Any other type value leaves the params empty, and the
            // request is still sent.
            if (type == UseSumActivity.USE_SUM_PRIVATE_PROCESS) param.put("type", "personal_info_policy");
            else if (type == UseSumActivity.USE_SUM_PRIVATE_PROVIDE) param.put("type", "personal_info_provide");
            else if (type == UseSumActivity.USE_SUM_SERVICE) param.put("type", "service_use_agreement");

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches the user's profit history by GET; profitHistory_handler parses the reply.
     */
    public static void getProfitHistory(final CommDelegate delegate, int user_id) {
        final String url = getServiceBaseUrl() + "getProfitHistory";

        final AtStringCallback callback = CommParser.profitHistory_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Fetches advertising by GET for a mode and user. The keyword argument is sent under the key
     * position.
     */
    public static void getAdvertise(final CommDelegate delegate, int mode, int user_id, String keyword) {
        final String url = getServiceBaseUrl() + "getAdvertise";

        final AtStringCallback callback = CommParser.getAdvertise_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("mode", "" + mode);
            param.put("position", "" + keyword);
            param.put("user_id", "" + user_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Records by POST one advertisement event, with the ad id, a type code, the user and a
     * duration, all sent as decimal strings.
     */
    public static void addAdvertiseHistory(final CommDelegate delegate, int adver_id,
                                           int type, int user_id, int duration) {
        final String url = getServiceBaseUrl() + "addAdverHistory";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("adver_id", "" + adver_id);
            param.put("type", "" + type);
            param.put("user_id", "" + user_id);
            param.put("duration", "" + duration);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.post(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Asks by GET whether the user may chat in the given plan soop. The answer comes through the
     * generic operate_handler.
     */
    public static void isChattingEnable(final CommDelegate delegate, int user_id, int plan_soop_id) {
        final String url = getServiceBaseUrl() + "isChattingEnable";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("plan_soop_id", "" + plan_soop_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Requests the user's removal from a plan soop. It uses GET, not POST, with the user and plan
     * soop ids.
     */
    public static void forcePSoopExit(final CommDelegate delegate, int user_id, int plan_soop_id) {
        final String url = getServiceBaseUrl() + "forcePSoopExit";

        final AtStringCallback callback = CommParser.operate_handler();
        callback.delegate = delegate;

        try {
            RequestParams param = new RequestParams();
            param.put("user_id", "" + user_id);
            param.put("plan_soop_id", "" + plan_soop_id);

            AtHttpClient client = new AtHttpClient();
            client.setTimeout(getTimeOut());
            client.get(url, param, callback);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e, 0);
        }
    }

    /**
     * Reads the base URL from the system property soop.server and falls back to a built-in default
     * when the property is unset. Every method appends its endpoint name directly, so the value
     * must end with a slash. For example, a base ending in "service/" plus "logout" gives
     * "service/logout", while a base without the slash would run the two together.
     */
    public static String getServiceBaseUrl() {
        return System.getProperty("soop.server", "https://service-host.example/service/");
    }

    /**
     * Single source of the value every request method passes to setTimeout, so changing it here
     * changes the timeout of all calls at once.
     */
    public static int getTimeOut() {
        return 5000;
    }
}
