/*
 * Tests the search screen against users, posts and SooPs that the tests create while they run.
 * users and posts count the rows of the horizontal user and post strips, and soops reads the SooP
 * list adapter's count. search types a word and taps the search button, and each check after it
 * waits for the counts rather than reading them at once. The first test also sets the option
 * screen that filters users by sex and age. The second builds a post with a photo item by hand and
 * checks that a chosen option can be cleared.
 */
package com.zenvora.soop.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.Other.SearchActivity;
import com.zenvora.soop.activities.Other.SearchOptionActivity;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.Search.UserSearchItemLayout;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.PostDetail;
import com.zenvora.soop.structs.PostDetailItem;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

public class SearchTest extends PeopleBase {
    /**
     * Each strip is cast to a ViewGroup, and its first child is passed to rows, so the count
     * covers only that strip's results.
     */
    static int users(SearchActivity s) { return rows((ViewGroup) ((ViewGroup) s.findViewById(R.id.hsv_user)).getChildAt(0)); }
    static int posts(SearchActivity s) { return rows((ViewGroup) ((ViewGroup) s.findViewById(R.id.hsv_post)).getChildAt(0)); }
    static int soops(SearchActivity s) { return ((ListView) s.findViewById(R.id.lst_soop)).getAdapter().getCount(); }

    static void search(SearchActivity s, String word) {
        ((EditText) s.findViewById(R.id.txt_search)).setText(word);
        tap(s.findViewById(R.id.btn_search));
    }

    /** Job 27: search from the top bar finds users, posts and SooPs; the options narrow the users. */
    @Test
    public void searchFromTopBarWithOptions() {
        // Every seeded nick, the post text and the SooP title contain w, so a single search for w
        // reaches all three sections.
        String w = "w" + uniq();
        // profile gets sex code 0 for him and 1 for her, with the current year less 35 and less
        // 25. The option buttons below use these values to tell the two apart.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        UserInfo him = user(w + "남"), her = user(w + "여");
        profile(him, 0, year - 35);
        profile(her, 1, year - 25);
        Post p = writePost(her, w + " 바다 여행", 37.5f, 127f);
        writeSoop(her, w + " 바다", 0, p);
        as(user("나" + uniq()));

        MainTabActivity main = start(MainTabActivity.class);
        click(main, R.id.btn_search);
        SearchActivity s = next(main);
        search(s, w);
        // Both users, one post and one SooP must appear. Tapping the post's item starts an
        // activity whose post_id extra is the post's id.
        waitFor(() -> users(s) == 2);
        assertEquals(1, posts(s));
        assertEquals(1, soops(s));
        tap(in(s.findViewById(R.id.hsv_post), R.id.btn_item));
        assertEquals(p.post_id, shadowOf(s).getNextStartedActivity().getIntExtra("post_id", -1));

        // The options take effect on the next search once SearchOptionActivity has finished.
        // btn_sex_1 with btn_age_3 leaves only him, and btn_sex_2 with btn_age_2 leaves only her.
        naviText(s);
        SearchOptionActivity o = next(s);
        click(o, R.id.btn_sex_1);
        click(o, R.id.btn_age_3);
        o.finish();
        search(s, w);
        waitFor(() -> users(s) == 1);
        assertEquals(him.nick, text(s.findViewById(R.id.hsv_user), R.id.lbl_user));
        naviText(s);
        o = next(s);
        click(o, R.id.btn_sex_2); // female, the profile's code 1
        click(o, R.id.btn_age_2);
        o.finish();
        search(s, w);
        waitFor(() -> users(s) == 1 && her.nick.equals(text(s.findViewById(R.id.hsv_user), R.id.lbl_user)));
        // a user row declared with a click attribute inflates
        assertTrue(new UserSearchItemLayout(s, Robolectric.buildAttributeSet().addAttribute(android.R.attr.onClick, "finish").build()).isClickable());

        // An empty search shows the mask, and its label begins with a message quoting the empty
        // word.
        search(s, "");
        waitFor(() -> s.findViewById(R.id.lyt_mask).getVisibility() == View.VISIBLE);
        assertTrue(text(s.findViewById(R.id.lyt_mask), R.id.lbl_mask).startsWith("‘’에 대한 검색은 아직 없습니다."));
    }

    /** The rules search rests on: a post with photos kept by the text of any of its items; options reset to all. */
    @Test
    public void postMatchedByAnyItemAndOptionsReset() throws Exception {
        String w = "m" + uniq();
        UserInfo her = user(w + "여");
        profile(her, 1, 0);
        // Only the first of the two text items holds w. The second also gets the photo, so the
        // match comes from an item other than the one carrying the image.
        PostDetail detail = new PostDetail();
        for (String t : new String[]{w + " 첫째", "둘째"}) {
            PostDetailItem item = new PostDetailItem();
            item.desc = t;
            detail.items.add(item);
        }
        // A few bytes are written to a cache file, and the post is sent directly through
        // CommManager.uploadPost, which must return 0 before the search runs.
        File photo = new File(app().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        detail.items.get(1).imgUrl = PostDetailItem.fileIndicator + photo.getPath();
        assertEquals(0, operate(d -> CommManager.uploadPost(d, her.userId, detail)));
        as(user("나" + uniq()));
        SearchActivity s = start(SearchActivity.class);
        search(s, w);
        waitFor(() -> users(s) == 1);
        assertEquals(1, posts(s));

        // btn_sex_1 selects sex code 0, as the first test shows, so this author (code 1) is
        // filtered out and the mask appears even though the option screen is still open. Calling
        // naviText on that screen then clears the option, and the same search finds her again.
        naviText(s);
        SearchOptionActivity o = next(s);
        click(o, R.id.btn_sex_1);
        search(s, w);
        waitFor(() -> s.findViewById(R.id.lyt_mask).getVisibility() == View.VISIBLE);
        naviText(o);
        search(s, w);
        waitFor(() -> users(s) == 1);
    }
}
