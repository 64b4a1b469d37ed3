/*
 * Turns the JSON text from HTTP calls into typed results and hands them to a listener. Each public
 * static method builds a new AtStringCallback. Its onResponse parses the body, compares the
 * integer "retcode" with CommErrMgr.ERRCODE_NONE, decodes "retdata" through the matching structs
 * class, and reports to one method of the callback's delegate. Unless the delegate is null, every
 * path ends in a delegate call with a code and a message. A refusal passes the server's code and
 * "retmsg", a parse failure passes ERRCODE_CLIENT_EXCEPTION with the exception text, and a failed
 * request passes ERRCODE_CONN with ERRMSG_NETERROR. The handlers share no state; each callback
 * reads only its own delegate.
 */
package com.zenvora.soop.communication;

import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.structs.Comment;
import com.zenvora.soop.structs.Follow;
import com.zenvora.soop.structs.Invite;
import com.zenvora.soop.structs.Msg;
import com.zenvora.soop.structs.MsgItem;
import com.zenvora.soop.structs.NewsFeed;
import com.zenvora.soop.structs.Noti;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.ProfitHistory;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields and only static factories, and each call returns a new callback object, so two
 * requests in flight never share a callback.
 */
public class CommParser {


    /**
     * Builds the callback for advertisement lists, where "retdata" must be a JSON array of
     * objects, each decoded by Advertise.decodeFromJSON.
     */
    public static AtStringCallback getAdvertise_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                // With a null delegate nobody can receive the result, so the body is not parsed at
                // all and the response is dropped without a trace.
                if(delegate == null)
                    return;

                try {
                    // new JSONObject throws on text that is not a JSON object, and getInt throws
                    // when "retcode" is missing or not numeric; both go to the catch below as a
                    // client exception.
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    // Any code other than ERRCODE_NONE is passed on unchanged with the server's
                    // "retmsg". The payload is then null, so the delegate must check the code
                    // before it touches the data.
                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.advertiseResult(ret_code, ret_msg, null);
                        return;
                    }

                    // getJSONArray is strict here: an object or a missing "retdata" throws, unlike
                    // the list handlers further down that also accept a single object.
                    JSONArray data_arr = json.getJSONArray("retdata");

                    ArrayList<Advertise> data = new ArrayList<>();
                    for (int j = 0; j < data_arr.length(); j++) {
                        // A non-object element makes the cast throw ClassCastException, and the
                        // catch then drops every item already decoded, so the delegate gets all or
                        // nothing. Example: an array holding one object and the number 5 gives
                        // null data and ERRCODE_CLIENT_EXCEPTION.
                        JSONObject item = (JSONObject) data_arr.get(j);
                        data.add(Advertise.decodeFromJSON(item));
                    }
                    // An empty array still counts as success and delivers an empty list, not null.
                    delegate.advertiseResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    // getMessage can return null for some exceptions, so in this branch the
                    // delegate may receive a null message instead of text.
                    e.printStackTrace();
                    delegate.advertiseResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }

            }

            // Covers failures that leave no body to parse. The Call and the exception are not
            // passed on, so the delegate sees only the fixed connection code and message.
            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.advertiseResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);

            }
        };
    }

    /**
     * Builds the callback for profit history, where "retdata" is one JSON object decoded into a
     * single ProfitHistory, not a list.
     */
    public static AtStringCallback profitHistory_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.profitHistoryResult(ret_code, ret_msg, null);
                        return;
                    }

                    // getJSONObject throws if "retdata" is an array, a number or missing, and that
                    // is reported as a client exception.
                    JSONObject data = json.getJSONObject("retdata");

                    delegate.profitHistoryResult(CommErrMgr.ERRCODE_NONE, "", ProfitHistory.decodeFromJSON(data));

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.profitHistoryResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                if(delegate != null)
                    delegate.profitHistoryResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for the available point balance; "retdata" must be an object holding the
     * integers "avail_point" and "is_available".
     */
    public static AtStringCallback availablePoint_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {

                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        // -1 and false are sent whenever the server refuses, and the same pair is
                        // used in both error branches below. So -1 paired with a code other than
                        // ERRCODE_NONE means no balance was read.
                        delegate.availablePointResult(ret_code, ret_msg, -1, false);
                        return;
                    }

                    JSONObject data = json.getJSONObject("retdata");
                    // Only the exact value 1 counts as available: is_available 1 gives true, while
                    // 0, 2 or -1 all give false. If either key is missing, the call throws and the
                    // whole result becomes a client exception.
                    delegate.availablePointResult(CommErrMgr.ERRCODE_NONE, "", data.getInt("avail_point"),
                            data.getInt("is_available") == 1);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.availablePointResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), -1, false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.availablePointResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, -1, false);
            }
        };
    }

    /**
     * Builds the callback that reads one flag, "state" inside the "retdata" object, and reports it
     * as a boolean.
     */
    public static AtStringCallback forbiddenState_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        // false is sent with every code other than success, so the flag means
                        // something only when the code equals ERRCODE_NONE.
                        delegate.forbiddenStateResult(ret_code, ret_msg, false);
                        return;
                    }

                    JSONObject data = json.getJSONObject("retdata");

                    // state 1 maps to true, and any other integer, such as 0 or 2, maps to false.
                    delegate.forbiddenStateResult(CommErrMgr.ERRCODE_NONE, "", data.getInt("state") == 1);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.forbiddenStateResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.forbiddenStateResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, false);
            }
        };
    }

    /**
     * Builds the callback for follow lists; "retdata" may be an array of objects or one bare
     * object.
     */
    public static AtStringCallback followList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.followListResult(ret_code, ret_msg, null);
                        return;
                    }

                    // optJSONArray returns null instead of throwing when "retdata" is not an
                    // array, and that null is what lets the single-object branch below run.
                    JSONArray data_arr = json.optJSONArray("retdata");

                    ArrayList<Follow> data = new ArrayList<>();

                    // A lone object is wrapped as a one-item list, so on success the delegate
                    // always gets a list. If "retdata" is neither an array nor an object,
                    // getJSONObject throws and the catch reports a client exception.
                    if(data_arr == null)
                        data.add(Follow.decodeFromJSON(json.getJSONObject("retdata")));
                    else
                        for(int j = 0; j < data_arr.length(); j++) {
                            JSONObject item = (JSONObject) data_arr.get(j);
                            data.add(Follow.decodeFromJSON(item));
                        }

                    delegate.followListResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.followListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.followListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for invite lists. Items are decoded with Invite.decodeFromJSON but
     * reported through delegate.userListResult, so any change to that delegate method affects this
     * handler.
     */
    public static AtStringCallback inviteList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.userListResult(ret_code, ret_msg, null);
                        return;
                    }

                    JSONArray data_arr = json.optJSONArray("retdata");

                    ArrayList<Invite> data = new ArrayList<>();

                    // Same array-or-object rule as the follow list: a single object becomes a list
                    // of one Invite.
                    if(data_arr == null)
                        data.add(Invite.decodeFromJSON(json.getJSONObject("retdata")));
                    else
                        for(int j = 0; j < data_arr.length(); j++) {
                            JSONObject item = (JSONObject) data_arr.get(j);
                            data.add(Invite.decodeFromJSON(item));
                        }

                    delegate.userListResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.userListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.userListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for post lists, handling "retdata" as an array or a single object like
     * the follow and invite lists.
     */
    public static AtStringCallback postList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.postListResult(ret_code, ret_msg, null);
                        return;
                    }

                    JSONArray data_arr = json.optJSONArray("retdata");

                    ArrayList<Post> data = new ArrayList<>();

                    // Example: an object gives a one-item list, an empty array gives an empty
                    // list, and a string makes getJSONObject throw, which ends as a client
                    // exception.
                    if(data_arr == null)
                        data.add(Post.decodeFromJSON(json.getJSONObject("retdata")));
                    else
                        for(int j = 0; j < data_arr.length(); j++) {
                            JSONObject item = (JSONObject) data_arr.get(j);
                            data.add(Post.decodeFromJSON(item));
                        }

                    delegate.postListResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.postListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.postListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for actions that return no payload; only the code and the message reach
     * the delegate.
     */
    public static AtStringCallback operate_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {

                if(delegate == null)
                    return;
                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");
                    // Unlike the other handlers, this one reads "retmsg" before it checks the
                    // code. A success response without "retmsg" therefore throws and is reported
                    // as a client exception, not as success.
                    String ret_msg = json.getString("retmsg");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        delegate.operateResult(ret_code, ret_msg);
                        return;
                    }

                    // On success the server's own message is passed on, not an empty string.
                    delegate.operateResult(CommErrMgr.ERRCODE_NONE, ret_msg);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.operateResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.operateResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR);
            }
        };
    }

    /**
     * Builds the callback for login, decoding a successful "retdata" object into one UserInfo.
     */
    public static AtStringCallback logInRequest_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        // The UserInfo is null on every path other than success, so callers must
                        // branch on the code first.
                        delegate.logInResult(ret_code, ret_msg, null);
                        return;
                    }

                    JSONObject data = json.getJSONObject("retdata");

                    delegate.logInResult(CommErrMgr.ERRCODE_NONE, "", UserInfo.decodeFromJSON(data));

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.logInResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.logInResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for chat item lists. Before delivery, each decoded MsgItem gets
     * isMsgOrDate set to true and dateStr cleared.
     */
    public static AtStringCallback chattingItemList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.chattingItemListResult(ret_code, ret_msg, null);
                        return;
                    }

                    JSONArray data_arr = json.optJSONArray("retdata");

                    ArrayList<MsgItem> data = new ArrayList<>();

                    // The branches are in the opposite order from the follow list, but the rule is
                    // the same: an array is decoded item by item, and anything else is read as one
                    // object.
                    if(data_arr != null)
                        for(int j = 0; j < data_arr.length(); j++) {
                            JSONObject item = (JSONObject) data_arr.get(j);
                            MsgItem msgItem = MsgItem.decodeFromJSON(item);
                            // Both branches set the same two fields, so items reach the delegate
                            // in the same state whether the server sent one object or many.
                            msgItem.isMsgOrDate = true;
                            msgItem.dateStr = "";
                            data.add(msgItem);
                        }
                    else {
                        MsgItem msgItem = MsgItem.decodeFromJSON(json.getJSONObject("retdata"));
                        msgItem.isMsgOrDate = true;
                        msgItem.dateStr = "";
                        data.add(msgItem);
                    }

                    delegate.chattingItemListResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.chattingItemListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.chattingItemListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for one conversation's messages. "retdata" is an object with
     * "nick_name", "profile_image" and an optional "list" array, and the shared name and image are
     * copied onto each MsgItem.
     */
    public static AtStringCallback msgItemList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {

                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.msgItemListResult(ret_code, ret_msg, null);
                        return;
                    }

                    JSONObject data_obj = json.getJSONObject("retdata");
                    ArrayList<MsgItem> data = new ArrayList<>();

                    // Both keys are required even when "list" is empty or missing. If either is
                    // absent, getString throws and the delegate gets only a client exception.
                    String nickName = data_obj.getString("nick_name");
                    String profileImage = data_obj.getString("profile_image");

                    // optJSONArray gives null when "list" is missing or not an array, and that
                    // null selects the single-item branch below.
                    JSONArray data_arr = data_obj.optJSONArray("list");

                    if(data_arr != null)
                        for(int j = 0; j < data_arr.length(); j++) {
                            JSONObject item = (JSONObject) data_arr.get(j);
                            MsgItem msgItem = MsgItem.decodeFromJSON(item);
                            msgItem.isMsgOrDate = true;
                            msgItem.dateStr = "";
                            // The same profileImage and decoded nickName go onto every item,
                            // replacing whatever MsgItem.decodeFromJSON put in those fields.
                            msgItem.user_profile_url = profileImage;
                            // Util.getStringFromBase64 runs once per item on the same input, and
                            // its result becomes user_name.
                            msgItem.user_name = Util.getStringFromBase64(nickName);
                            // Only this array branch forces sex to -1; the single-item branch
                            // keeps the value MsgItem.decodeFromJSON read.
                            msgItem.sex = -1;
                            data.add(msgItem);
                        }
                    else {
                        // When there is no "list", the "retdata" object itself is decoded as the
                        // one message, so it must hold the message keys next to "nick_name" and
                        // "profile_image".
                        MsgItem msgItem = MsgItem.decodeFromJSON(data_obj);
                        msgItem.isMsgOrDate = true;
                        msgItem.dateStr = "";
                        msgItem.user_profile_url = profileImage;
                        msgItem.user_name = Util.getStringFromBase64(nickName);
                        data.add(msgItem);
                    }

                    delegate.msgItemListResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.msgItemListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }

            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.msgItemListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for message lists; "retdata" must be a JSON array, and each object in it
     * becomes a Msg.
     */
    public static AtStringCallback msgList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.msgListResult(ret_code, ret_msg, null);
                        return;
                    }

                    // A single object is not accepted here: getJSONArray throws, and the delegate
                    // gets a client exception with null data.
                    JSONArray data_arr = json.getJSONArray("retdata");
                    ArrayList<Msg> data = new ArrayList<>();

                    for(int j = 0; j < data_arr.length(); j++) {
                        JSONObject item = (JSONObject) data_arr.get(j);
                        data.add(Msg.decodeFromJSON(item));
                    }

                    delegate.msgListResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.msgListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.msgListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for notice lists, taking "retdata" as an array or a single object.
     */
    public static AtStringCallback noticeList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.noticeListResult(ret_code, ret_msg, null);
                        return;
                    }

                    JSONArray data_arr = json.optJSONArray("retdata");

                    ArrayList<Noti> data = new ArrayList<>();

                    if(data_arr == null)
                    {
                        // getJSONObject throws when "retdata" is neither an array nor an object,
                        // for example a string or a missing key, and the call ends in the catch.
                        JSONObject obj = json.getJSONObject("retdata");

                        if(obj != null)
                            data.add(Noti.decodeFromJSON(obj));
                    }
                    else
                        for(int j = 0; j < data_arr.length(); j++) {
                            JSONObject item = (JSONObject) data_arr.get(j);
                            data.add(Noti.decodeFromJSON(item));
                        }

                    delegate.noticeListResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.noticeListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.noticeListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for the news feed; "retdata" must be an array, decoded item by item into
     * NewsFeed.
     */
    public static AtStringCallback newsFeedList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.newsFeedListResult(ret_code, ret_msg, null);
                        return;
                    }

                    // An empty array gives a successful empty list; a missing or non-array
                    // "retdata" throws.
                    JSONArray data_arr = json.getJSONArray("retdata");

                    ArrayList<NewsFeed> data = new ArrayList<>();
                    for(int j = 0; j < data_arr.length(); j++) {
                        JSONObject item = (JSONObject) data_arr.get(j);
                        data.add(NewsFeed.decodeFromJSON(item));
                    }

                    delegate.newsFeedListResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.newsFeedListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.newsFeedListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);
            }
        };
    }

    /**
     * Builds the callback for search, which returns three lists at once from one "retdata" object.
     */
    public static AtStringCallback search_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        // All three lists are null on failure. On success each one is a list,
                        // possibly empty.
                        delegate.searchResult(ret_code, ret_msg, null, null, null);
                        return;
                    }

                    ArrayList<UserInfo> userList = new ArrayList<>();
                    ArrayList<Post> postList = new ArrayList<>();
                    ArrayList<Soop> soopList = new ArrayList<>();

                    // A missing "retdata" object throws here, before any list is read.
                    JSONObject dataObj = json.getJSONObject("retdata");
                    // data is reused for all three arrays, and each block assigns it again before
                    // its loop.
                    JSONArray data;

                    // A missing "user_list" just leaves userList empty. A key that is present but
                    // not an array makes getJSONArray throw and fails the whole search.
                    if(dataObj.has("user_list")) {
                        data = dataObj.getJSONArray("user_list");
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject item = (JSONObject) data.get(j);
                            userList.add(UserInfo.decodeFromJSON(item));
                        }
                    }

                    if(dataObj.has("post_list")) {
                        data = dataObj.getJSONArray("post_list");

                        for (int j = 0; j < data.length(); j++) {
                            JSONObject item = (JSONObject) data.get(j);
                            postList.add(Post.decodeFromJSON(item));
                        }
                    }

                    // Example: retdata holding "user_list" with one user and an empty "soop_list"
                    // delivers one UserInfo, an empty post list and an empty soop list.
                    if(dataObj.has("soop_list")) {
                        data = dataObj.getJSONArray("soop_list");

                        for (int j = 0; j < data.length(); j++) {
                            JSONObject item = (JSONObject) data.get(j);
                            soopList.add(Soop.decodeFromJSON(item));
                        }
                    }

                    delegate.searchResult(CommErrMgr.ERRCODE_NONE, "", userList, postList, soopList);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.searchResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null, null, null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.searchResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null, null, null);

            }
        };
    }

    /**
     * Builds the callback for two counters, "newsfeed_count" and "msg_count", read from the
     * "retdata" object.
     */
    public static AtStringCallback settingNewList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        // Both counters are 0 whenever the code is not ERRCODE_NONE, here and in
                        // both error branches below, so the counts mean something only alongside a
                        // success code.
                        delegate.settingNewListResult(ret_code, ret_msg, 0, 0);
                        return;
                    }

                    JSONObject data = json.getJSONObject("retdata");
                    delegate.settingNewListResult(CommErrMgr.ERRCODE_NONE, "", data.getInt("newsfeed_count"),
                            data.getInt("msg_count"));

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.settingNewListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), 0, 0);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.settingNewListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, 0, 0);

            }
        };

    }

    /**
     * Builds the callback for one soop's details: a "tags" array of strings and a "posts" array of
     * objects, both required inside "retdata".
     */
    public static AtStringCallback soopInfo_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.soopInfoResult(ret_code, ret_msg, null, null);
                        return;
                    }

                    ArrayList<String> tagList = new ArrayList<>();
                    ArrayList<Post> postList = new ArrayList<>();

                    JSONObject dataObj = json.getJSONObject("retdata");
                    // Both arrays are fetched before either loop runs, so a missing "posts" fails
                    // the call before any tag is read.
                    JSONArray tag_arr = dataObj.getJSONArray("tags");

                    JSONArray post_arr = dataObj.getJSONArray("posts");

                    for(int j = 0; j < tag_arr.length(); j++) {
                        // Tags are read by index, so tagList keeps the server's order.
                        tagList.add(tag_arr.getString(j));
                    }

                    for(int j = 0; j < post_arr.length(); j++) {
                        JSONObject item = (JSONObject) post_arr.get(j);
                        postList.add(Post.decodeFromJSON(item));
                    }
                    // Tags and posts are delivered only when both parsed fully; any failure sends
                    // null for both.
                    delegate.soopInfoResult(CommErrMgr.ERRCODE_NONE, "", tagList, postList);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.soopInfoResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null, null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.soopInfoResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null, null);

            }
        };

    }

    /**
     * Builds the callback for a soop update, where "retdata" is a bare integer, not an object.
     */
    public static AtStringCallback soopUpdate_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        // 0 is sent whenever no integer was read, here and in the catch and
                        // onError branches.
                        delegate.soopUpdateResult(ret_code, ret_msg, 0);
                        return;
                    }

                    // getInt throws when "retdata" is missing or cannot be read as a number, and
                    // that becomes a client exception with 0.
                    int data = json.getInt("retdata");

                    delegate.soopUpdateResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.soopUpdateResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), 0);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.soopUpdateResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, 0);

            }
        };

    }

    /**
     * Builds the callback for writing a soop. It follows the update handler step for step:
     * "retdata" is a bare integer, and every failure path sends 0.
     */
    public static AtStringCallback soopWrite_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.soopWriteResult(ret_code, ret_msg, 0);
                        return;
                    }

                    int data = json.getInt("retdata");

                    delegate.soopWriteResult(CommErrMgr.ERRCODE_NONE, "", data);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.soopWriteResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), 0);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.soopWriteResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, 0);

            }
        };

    }

    /**
     * Builds the callback for soop lists; "retdata" must be an array of objects, each decoded by
     * Soop.decodeFromJSON.
     */
    public static AtStringCallback soopListRequest_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.soopListResult(ret_code, ret_msg, null);
                        return;
                    }

                    JSONArray data_arr = json.getJSONArray("retdata");

                    ArrayList<Soop> soopList = new ArrayList<>();

                    for(int j = 0; j < data_arr.length(); j++) {
                        // One malformed item fails the whole list, because the catch sends null in
                        // place of the partly built soopList.
                        JSONObject item = (JSONObject) data_arr.get(j);
                        soopList.add(Soop.decodeFromJSON(item));
                    }

                    delegate.soopListResult(CommErrMgr.ERRCODE_NONE, "", soopList);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.soopListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.soopListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);

            }
        };

    }
    /**
     * Builds the callback for comment lists; "retdata" must be an array whose elements are objects
     * decoded into Comment.
     */
    public static AtStringCallback commentList_handler() {
        return new AtStringCallback() {
            @Override
            public void onResponse(String s, int i) {
                if(delegate == null)
                    return;

                try {
                    JSONObject json = new JSONObject(s);
                    int ret_code = json.getInt("retcode");

                    if (ret_code != CommErrMgr.ERRCODE_NONE) {
                        String ret_msg = json.getString("retmsg");
                        delegate.commentListResult(ret_code, ret_msg, null);
                        return;
                    }

                    // The list is created before "retdata" is checked, but it is delivered only
                    // after every element has decoded.
                    ArrayList<Comment> commentList = new ArrayList<>();
                    JSONArray data_arr = json.getJSONArray("retdata");

                    for(int j = 0; j < data_arr.length(); j++) {
                        JSONObject item = (JSONObject) data_arr.get(j);
                        commentList.add(Comment.decodeFromJSON(item));
                    }

                    delegate.commentListResult(CommErrMgr.ERRCODE_NONE, "", commentList);

                }
                catch (Exception e){
                    e.printStackTrace();
                    delegate.commentListResult(CommErrMgr.ERRCODE_CLIENT_EXCEPTION, e.getMessage(), null);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {

                if(delegate != null)
                    delegate.commentListResult(CommErrMgr.ERRCODE_CONN, CommErrMgr.ERRMSG_NETERROR, null);

            }
        };

    }

}
