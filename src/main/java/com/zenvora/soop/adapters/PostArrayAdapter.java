/*
 * Displays Post entries as cards whose kind depends on the adapter's fixed type and on whether
 * each post is an advertisement. getView builds or reuses a card, fills it, then attaches handlers
 * by card kind. Deletion removes the post from the list, selection in TYPE_POST_SELECT renumbers
 * the posts' seq order through updateSeq, TYPE_SOOP_CREATE_CARD keeps a single checked post, and
 * TYPE_LIKE_CARD opens post detail. An optional OnPostCheckedListener receives check and selection
 * events, and every change to the shared items list is followed by notifyDataSetChanged.
 */
package com.zenvora.soop.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.Advertise.AdvertiseLayout;
import com.zenvora.soop.controls.CustomLayout.Card.Post.MainPostCard;
import com.zenvora.soop.controls.CustomLayout.Card.Post.MiniPostCard;
import com.zenvora.soop.controls.CustomLayout.Card.Post.PostCard;
import com.zenvora.soop.controls.CustomLayout.Card.Post.SearchPostCard;
import com.zenvora.soop.controls.CustomLayout.Card.Post.SoopEditPostCard;
import com.zenvora.soop.controls.CustomLayout.Card.Post.SoopPostCard;
import com.zenvora.soop.structs.Post;

import java.util.ArrayList;

public class PostArrayAdapter extends ArrayAdapter<Post> {
    /**
     * These values index resource_ids, so a type outside 0 to 6 makes the constructor throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int TYPE_SOOP_CARD = 0;
    public static final int TYPE_MY_CARD = 1;
    public static final int TYPE_LIKE_CARD = 2;
    public static final int TYPE_SOOP_CREATE_CARD = 3;
    public static final int TYPE_SOOP_OFFLINE_CARD = 4;
    public static final int TYPE_SEARCH_CARD = 5;
    public static final int TYPE_POST_SELECT = 6;

    public interface OnPostCheckedListener {
        void onChecked(Post post);
        void onSelectedPost(Post post);
    }

    int type = 0;
    private ArrayList<Post> items = new ArrayList<Post>();

    SuperActivity contextActivity;
    OnPostCheckedListener listener;

    /**
     * seq orders the selected posts, with -1 meaning unselected. Selecting gives the post one more
     * than the highest seq in use, so the first pick gets 0, and with seqs 0 and 1 in use the next
     * gets 2. Deselecting moves every higher seq down by one: seqs 0, 1, 2 with 1 removed become
     * 0, -1, 1, so the selected seqs stay consecutive.
     */
    private void updateSeq(Post post, boolean isSelected) {
        if (isSelected) {
            int max_seq = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).seq != -1) {
                    max_seq = Math.max(items.get(i).seq, max_seq);
                }
            }

            max_seq += 1;

            post.seq = max_seq;
        }
        else {
            // A post already at -1 shifts nothing, so deselecting it twice leaves the other posts
            // unchanged.
            if (post.seq != -1) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).seq > post.seq)
                        items.get(i).seq -= 1;
                }
            }
            post.seq = -1;
        }

        notifyDataSetChanged();
    }

    public PostArrayAdapter(SuperActivity context, int type, ArrayList<Post> items) {
        super(context, resource_ids[type], items);
        this.type = type;
        this.contextActivity = context;
        this.items = items;
    }

    /**
     * Ordered by the TYPE_ constants; types 1 and 4 share one layout, as do types 2 and 6.
     */
    private static final int[] resource_ids = {
            R.layout.item_post_card_soop,
            R.layout.item_post_card_main,
            R.layout.item_post_card_mini,
            R.layout.item_post_card_soop_edit,
            R.layout.item_post_card_main,
            R.layout.item_post_card_search,
            R.layout.item_post_card_mini
    };

    class ViewHolder {
        RelativeLayout postCard;
    }

    public void setOnPostCheckedListener(OnPostCheckedListener listener){
        this.listener = listener;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if(items == null || items.isEmpty()) return null;
        final Post post = items.get(i);

        ViewHolder viewHolder = new ViewHolder();
        boolean is_new_card = false;

        // A recycled card is kept only when it is the same kind as the post, advertisement or post
        // card. Because the adapter's type is fixed, a reused post card is already the right
        // subclass.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();

            //if there is difference between current and previous card
            is_new_card = ((viewHolder.postCard instanceof AdvertiseLayout) && !post.is_advertise)
                    || ((viewHolder.postCard instanceof PostCard) && post.is_advertise);
        } else is_new_card = true;

        if (is_new_card) {
            viewHolder = new ViewHolder();
            // Advertisements get an AdvertiseLayout whatever the adapter type.
            if (post.is_advertise) {
                viewHolder.postCard = new AdvertiseLayout.Builder(contextActivity)
                        .create();
            } else {
                if (type == TYPE_SOOP_CARD) {
                    viewHolder.postCard = new SoopPostCard.Builder(contextActivity)
                            .create();

                    // The listener is handed to the card only when the card is created, so a
                    // listener set after a card is built does not reach that card.
                    if (listener != null)
                        ((SoopPostCard) viewHolder.postCard).setOnPostCheckedListener(listener);
                } else if (type == TYPE_MY_CARD) {
                    viewHolder.postCard = new MainPostCard.Builder(contextActivity)
                            .create();
                } else if (type == TYPE_LIKE_CARD) {
                    MiniPostCard.Builder builder = new MiniPostCard.Builder(contextActivity);
                    builder.setType(MiniPostCard.TYPE_BUTTON);
                    viewHolder.postCard = builder.create();
                } else if (type == TYPE_POST_SELECT) {
                    MiniPostCard.Builder builder = new MiniPostCard.Builder(contextActivity);
                    builder.setType(MiniPostCard.TYPE_TOGGLE);
                    viewHolder.postCard = builder.create();
                } else if (type == TYPE_SOOP_CREATE_CARD) {
                    viewHolder.postCard = new SoopEditPostCard.Builder(contextActivity)
                            .create();
                } else if (type == TYPE_SOOP_OFFLINE_CARD) {
                    MainPostCard.Builder builder = new MainPostCard.Builder(contextActivity);
                    builder.setType(MainPostCard.TYPE_OFFLINE);
                    viewHolder.postCard = builder.create();
                } else if (type == TYPE_SEARCH_CARD) {
                    SearchPostCard postCard = new SearchPostCard.Builder(contextActivity)
                            .create();

                    // All three position cases hide both paddings on search cards.
                    if (i == 0) {
                        postCard.setLeftPaddingVisibility(View.GONE);
                        postCard.setRightPaddingVisibility(View.GONE);
                    } else if (i == items.size() - 1) {
                        postCard.setLeftPaddingVisibility(View.GONE);
                        postCard.setRightPaddingVisibility(View.GONE);
                    } else {
                        postCard.setLeftPaddingVisibility(View.GONE);
                        postCard.setRightPaddingVisibility(View.GONE);
                    }

                    viewHolder.postCard = postCard;
                }
            }

            view = viewHolder.postCard;

            view.setTag(viewHolder);
        }

        // PostCard subclasses are filled from the post here; an AdvertiseLayout is filled at the
        // end from post.advertise.
        if (viewHolder.postCard instanceof PostCard)
            ((PostCard) viewHolder.postCard).updateContent(post);

        if (viewHolder.postCard instanceof MainPostCard) {
            final MainPostCard pc = (MainPostCard) viewHolder.postCard;

            // Set again on every bind; the card passes the deleted post, which items.remove finds
            // by equals before the list redraws.
            pc.setOnDelListener(new MainPostCard.OnDelListener() {
                @Override
                public void onDeleted(Post post) {
                    items.remove(post);
                    notifyDataSetChanged();
                }
            });

            pc.setOnCheckListener(new MainPostCard.OnCheckedListener() {
                @Override
                public void onChecked(Post post) {
                    if (listener != null)
                        listener.onChecked(post);
                }
            });
        }

        // The post is kept on the card's tag under R.id.content, so the selection handler updates
        // the post the card currently shows rather than the one from when the row was created.
        if (type == TYPE_POST_SELECT) {
            final MiniPostCard pc = (MiniPostCard) viewHolder.postCard;
            pc.setTag(R.id.content, post);
            pc.setOnSelectListener(new MiniPostCard.OnSelectClickListener() {
                @Override
                public void onSelected(MiniPostCard card, boolean isSelected) {
                    Post p = (Post)card.getTag(R.id.content);
                    updateSeq(p, isSelected);
                }
            });
        } else if (type == TYPE_LIKE_CARD) {
            final MiniPostCard pc = (MiniPostCard) viewHolder.postCard;
            pc.setTag(R.id.content, post);
            pc.setOnClickListener(new MiniPostCard.OnItemClickListener() {
                @Override
                public void onClicked(MiniPostCard card) {
                    Post selectedPost = (Post) card.getTag(R.id.content);
                    Bundle bundle = new Bundle();
                    bundle.putInt(PostDetailActivity.KEY_POST_ID, selectedPost.post_id);
                    contextActivity.pushNewActivityAnimated(PostDetailActivity.class, bundle, 7);
                }
            });
        } else if (type == TYPE_SOOP_CREATE_CARD) {
            final SoopEditPostCard pc = (SoopEditPostCard) viewHolder.postCard;
            pc.setOnSelectListener(new SoopEditPostCard.OnSelectListener() {
                @Override
                public void OnSelect(Post p, boolean isSelected) {
                    // Clears is_checked on every other post, compared by identity, so at most one
                    // post is checked; with isSelected false, none is left checked.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) == p) continue;
                        items.get(i).is_checked = false;
                    }

                    p.is_checked = isSelected;
                    notifyDataSetChanged();

                    if (listener != null)
                        listener.onSelectedPost(p);
                }
            });

            // tvNum is written only for a non-zero postTag.
            if (items.get(i).postTag != 0)
                pc.tvNum.setText("" + items.get(i).postTag);
        }

        if (viewHolder.postCard instanceof AdvertiseLayout) {
            ((AdvertiseLayout) viewHolder.postCard).updateContent(post.advertise);
        }

        return view;
    }
}
