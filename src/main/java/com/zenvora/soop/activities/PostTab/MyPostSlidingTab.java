/*
 * One pager tab that lists the user's own posts in a ListView, with an advert placed after the
 * first post. getView inflates and wires the list once, and update requests the post list. The
 * delegate's postListResult fills posts and then requests an advert; advertiseResult inserts the
 * advert and reports completion to the listener. Unlike the liked-post tab, this tab resolves the
 * application in its constructor, and network failures also raise a toast.
 */
package com.zenvora.soop.activities.PostTab;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperSlidingTab;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.structs.Advertise;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class MyPostSlidingTab extends SuperSlidingTab {

    ListView lstPosts;
    PostArrayAdapter postArrayAdapter;
    View view;

    ArrayList<Post> posts = new ArrayList<Post>();
    PostSlidingPagerAdapter adapter;
    MainApplication app;

    public MyPostSlidingTab(PostSlidingPagerAdapter adapter) {
        super();

        this.adapter = adapter;
        // The application is read here, so the owner activity has to be reachable when
        // PostSlidingPagerAdapter creates its tabs.
        this.app = (MainApplication)adapter.superTabFrame.getOwnerActivity().getApplication();
    }

    protected void initView() {
        if (view == null) {
            return;
        }

        setup();
    }

    @Override
    public void updateView() {

    }

    @Override
    public void clean() {
    }

    void setup() {
        lstPosts = (ListView) view.findViewById(R.id.lst_post);

        setupLst();
    }

    /**
     * Cleared before binding; the adapter keeps working with this same list, which is later only
     * cleared and refilled.
     */
    void setupLst() {
        posts.clear();

        postArrayAdapter = new PostArrayAdapter(adapter.superTabFrame.getOwnerActivity(), PostArrayAdapter.TYPE_MY_CARD, posts);
        lstPosts.setAdapter(postArrayAdapter);
    }

    @Override
    public void update() {
        MainApplication app = (MainApplication)adapter.superTabFrame.getOwnerActivity().getApplication();
        // No request is sent while userId is -1: there is nothing to load, and the caller is told
        // at once so that its progress stops.
        if ( app.userInfo.userId != -1 ) {
            CommManager.getMyPostList(delegate, app.userInfo.userId);
        } else if ( listener != null ) {
            listener.updatingViewFinished(CommErrMgr.ERRCODE_NONE);
        }
    }

    @Override
    public View getView() {
        if (view == null) {
            view = adapter.superTabFrame.getOwnerActivity().getLayoutInflater().inflate(R.layout.slidingtab_mypost, null);
            Util.reviseLayout(view, adapter.superTabFrame.getOwnerActivity());

            initView();
        }

        return view;
    }

    /** The result of the last post list request; a failed advertise request only leaves the advert out. */
    int listResult = CommErrMgr.ERRCODE_NONE;

    private CommDelegate delegate = new CommDelegate() {

        @Override
        public void postListResult(int ret, String msg, ArrayList<Post> _posts) {
            super.postListResult(ret, msg, _posts);

            posts.clear();

            if (ret == CommErrMgr.ERRCODE_NONE) {
                posts.addAll(_posts);
            } else {
                // getView returns the cached tab view, inflating it first if needed, and its
                // context supplies the application used for the toast.
                Toast.makeText(Util.getMainApplication(getView().getContext()), "네트워크연동이 실패되었습니다. 네트워크 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            }
            listResult = ret;
            if (postArrayAdapter != null)
                postArrayAdapter.notifyDataSetChanged();

            // The advertise request is made even after a failed post request, and the listener is
            // notified only from advertiseResult, with the post request's result, so completion
            // is reported once both calls return.
            CommManager.getAdvertise(delegate, 0, app.userInfo.userId, "MyPost");
        }

        @Override
        public void advertiseResult(int ret, String msg, ArrayList<Advertise> advertise) {
            super.advertiseResult(ret, msg, advertise);

            // A successful reply with an empty advert list adds nothing and shows no toast.
            if ( ret == CommErrMgr.ERRCODE_NONE && !advertise.isEmpty() ) {
                // The adverts are wrapped in a Post flagged is_advertise so they can sit in the
                // same posts list as ordinary entries.
                Post post = new Post();
                post.is_advertise = true;
                post.advertise = advertise;

                // The advert takes the second slot, so posts A, B become A, advert, B; with no
                // posts, it is the only entry.
                if ( posts.size() >= 1 ) {
                    posts.add(1, post);
                } else {
                    posts.add(post);
                }
            } else if ( ret != CommErrMgr.ERRCODE_NONE ) {
                Toast.makeText(Util.getMainApplication(getView().getContext()), "네트워크연동이 실패되었습니다. 네트워크 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            }

            if (postArrayAdapter != null)
                postArrayAdapter.notifyDataSetChanged();

            if ( listener != null )
                listener.updatingViewFinished(listResult);
        }
    };
}
