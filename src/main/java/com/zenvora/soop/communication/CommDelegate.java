/*
 * Base class of result hooks whose method bodies are all empty, so a subclass overrides only the
 * results it wants and the rest are ignored. Each hook takes an integer error code and a message
 * first, then the data parsed for that request, such as lists of posts, users or messages. The two
 * public fields hold a JSON object and a layout reference that travel with the delegate.
 */
package com.zenvora.soop.communication;

import android.widget.RelativeLayout;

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

import java.util.ArrayList;

import org.json.JSONObject;

public class CommDelegate {

    /**
     * Starts as an empty JSON object rather than null, so code can put keys into it without
     * creating one first.
     */
    public JSONObject requestedParams = new JSONObject();
    /**
     * Starts null, and nothing here assigns it.
     */
    public RelativeLayout cmtSub;

    public void logInResult(int tmpErrCode, String tmpErrMsg, UserInfo tmpUserObj) {

    }

    public void settingNewListResult(int tmpErrCode, String tmpErrMsg, int tmpNewsFeedCount, int tmpMsgCount) {

    }

    public void operateResult(int tmpErrCode, String tmpErrMsg) {

    }

    public void advertiseResult(int tmpErrCode, String tmpErrMsg, ArrayList<Advertise> advertises) {

    }

    public void msgItemListResult(int tmpErrCode, String tmpErrMsg, ArrayList<MsgItem> msgItems) {

    }

    public void msgListResult(int tmpErrCode, String tmpErrMsg, ArrayList<Msg> msgList) {

    }

    public void availablePointResult(int tmpErrCode, String tmpErrMsg, int tmpAvailPoint, boolean isAvailable) {

    }

    public void forbiddenStateResult(int tmpErrCode, String tmpErrMsg, boolean forbiddenState) {

    }

    public void noticeListResult(int tmpErrCode, String tmpErrMsg, ArrayList<Noti> notiInfos) {

    }

    public void newsFeedListResult(int tmpErrCode, String tmpErrMsg, ArrayList<NewsFeed> newsFeedInfos) {

    }

    public void followListResult(int tmpErrCode, String tmpErrMsg, ArrayList<Follow> followParams) {

    }

    public void commentListResult(int tmpErrCode, String tmpErrMsg, ArrayList<Comment> commentInfos) {

    }

    public void soopInfoResult(int tmpErrCode, String tmpErrMsg, ArrayList<String> tags, ArrayList<Post> posts) {

    }

    /**
     * The id passed back is that of the soop just written.
     */
    public void soopWriteResult(int tmpErrCode, String tmpErrMsg, int soopId) {

    }

    /**
     * Has the same signature as soopWriteResult, so an update reports the soop id the same way a
     * write does.
     */
    public void soopUpdateResult(int tmpErrCode, String tmpErrMsg, int soopId) {

    }

    public void userListResult(int tmpErrCode, String tmpErrMsg, ArrayList<Invite> users) {

    }

    /**
     * Search results arrive as three separate lists, of users, posts and soops, in one call.
     */
    public void searchResult(int tmpErrCode, String tmpErrMsg, ArrayList<UserInfo> user, ArrayList<Post> posts, ArrayList<Soop> soops) {

    }

    public void postListResult(int tmpErrCode, String tmpErrMsg, ArrayList<Post> posts) {

    }

    public void chattingItemListResult(int tmpErrCode, String tmpErrMsg, ArrayList<MsgItem> msgItems) {

    }

    public void profitHistoryResult(int tmpErrCode, String tmpErrMsg, ProfitHistory profitHistory) {

    }

    public void soopListResult(int tmpErrCode, String tmpErrMsg, ArrayList<Soop> soops) {

    }
}
