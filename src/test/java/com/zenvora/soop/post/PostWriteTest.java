/*
 * Runs the post editor through its screens, using media rows that PostScreens fills. The first
 * test builds a full online post: text, a gallery photo, a camera photo, an album video, rating,
 * cost, time and a place taken from a photo. It then reads the post back and compares its media
 * with the local files. The second test checks the refusals for an empty post, an oversized video
 * and a missing user. The third works the offline list: posts are saved, edited, swiped away and
 * uploaded. pick must come before galleryPhoto or albumVideo, because each of those uses the
 * screen that pick started.
 */
package com.zenvora.soop.post;

import static com.zenvora.soop.post.PostScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvora.soop.AppTestBase;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.PostEdit.PhotoAlbumActivity;
import com.zenvora.soop.activities.Other.PostEdit.PostEditActivity;
import com.zenvora.soop.activities.Other.PostOfflineActivity;
import com.zenvora.soop.activities.Video.VideoAlbumActivity;
import com.zenvora.soop.controls.CustomLayout.PostEdit.PostEditBottomMenuLayout;
import com.zenvora.soop.dialogs.NoPositionDialog;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Setting;
import com.zenvora.soop.structs.UserInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;

/** Jobs 21 and 24: writing a post from the FAB, online and as an offline post. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PostWriteTest extends AppTestBase {

    /**
     * Opens the url and reads every byte, so uploaded media can be compared with the local files.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) { return in.readAllBytes(); }
    }

    /** The editor's media button, then the dialog's photo (false) or video (true) button; returns what it asked for. */
    static Intent pick(PostEditActivity edit, boolean video) {
        // In the dialog, the cancel button picks a photo and the ok button a video. peek leaves
        // the started intent queued, so galleryPhoto can still take it with
        // getNextStartedActivityForResult.
        click(edit, R.id.btn_camera);
        ShadowDialog.getLatestDialog().findViewById(video ? R.id.btn_ok : R.id.btn_cancel).performClick();
        return shadowOf(edit).peekNextStartedActivityForResult().intent;
    }

    static void galleryPhoto(PostEditActivity edit, Uri photo) {
        // Takes the request that pick left queued, checks that it is ACTION_PICK, and answers it
        // with photo as the result data.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    static void albumVideo(PostEditActivity edit) {
        // After layout, tapping the first tile in the grid picks the newest video row, and the
        // album's result is handed back to the editor.
        VideoAlbumActivity videos = next(edit);
        layout(videos);
        ((ViewGroup) videos.findViewById(R.id.grid_video)).getChildAt(0).findViewById(R.id.btn_item).performClick();
        result(edit, videos);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void writeWithPhotosVideoRatingCostTimeAndPlace() throws Exception {
        // The store holds three rows: flower with no position as _id 1, hill at 37.55, 126.98 as
        // _id 2, and the video as _id 3. Queries list them newest first.
        media();
        Uri flower = image(jpeg("flower.jpg", Color.RED), 0, 0);
        image(jpeg("hill.jpg", Color.GREEN), 37.55, 126.98);
        video("walk.mp4");
        UserInfo me = signUpAndLogIn("write@posts.example", "작가");
        PostEditActivity edit = fabPost(main());
        ((EditText) row(edit, R.id.lst_content, 0).findViewById(R.id.txt_content)).setText("남산 산책");
        // flower becomes item 1 of the post. Its file is Media.rows.get(0), whose bytes are later
        // compared with what is served for that item.
        pick(edit, false);
        galleryPhoto(edit, flower);
        // with the camera switch on, the photo button takes one; the camera app writes it where asked
        app().setting.switch_state |= Setting.SWCH_CAMERA;
        // With SWCH_CAMERA set, the photo button asks for ACTION_IMAGE_CAPTURE. The JPEG is named
        // after the last segment of EXTRA_OUTPUT, and the result carries no data, so the editor
        // has to find the photo by the name it asked for.
        Intent shot = pick(edit, false);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        jpeg("../soop/" + ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), Color.BLUE);
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null);
        // The video comes from the album screen, so albumVideo answers through result rather than
        // an intent reply.
        pick(edit, true);
        albumVideo(edit);

        // rating 4 of 5, cost 15,000 $, time 3 시간
        click(edit, R.id.btn_rate);
        // The touch lands at 0.8 of the first child's width, which is read back as avg_mark 4.0.
        View stars = ((ViewGroup) edit.findViewById(R.id.lyt_rate_control)).getChildAt(0);
        touch(stars, stars.getWidth() * 0.8f, stars.getWidth() * 0.8f, 5);
        click(edit, R.id.btn_rate_return);
        // a bar opened with a unit keeps it and shows it selected
        PostEditBottomMenuLayout menu = edit.findViewById(R.id.lyt_menu);
        // Calling showMoneyBar and showTimeBar directly with units 1 and 2 checks the stored units
        // and the time spinner. showMainBar then goes back to the main bar before the buttons set
        // the values that are saved.
        menu.showMoneyBar(0, 1);
        menu.showTimeBar(0, 2);
        assertEquals(1, menu.money_unit);
        assertEquals(2, menu.time_unit);
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner_time)).getSelectedItemPosition());
        menu.showMainBar();
        // Cost 15000 and time 3, each with spinner position 1, come back as cost_val 15000,
        // cost_unit 1, time_val 3 and time_unit 1.
        click(edit, R.id.btn_money);
        type(edit, R.id.txt_money, "15000");
        ((Spinner) edit.findViewById(R.id.spinner_money)).setSelection(1);
        click(edit, R.id.btn_money_return);
        click(edit, R.id.btn_time);
        type(edit, R.id.txt_time, "3");
        ((Spinner) edit.findViewById(R.id.spinner_time)).setSelection(1);
        click(edit, R.id.btn_time_return);

        // the place from a photo's position; a photo without one says so
        click(edit, R.id.btn_place);
        // Tiles follow the store's newest-first order, so tile 0 is hill and tile 1 is flower.
        // Tapping flower, which has lat and lon 0, raises NoPositionDialog; its ok closes the
        // dialog, and hill is picked next.
        PhotoAlbumActivity photos = next(edit);
        layout(photos);
        ViewGroup grid = photos.findViewById(R.id.grid_photo);
        grid.getChildAt(1).findViewById(R.id.btn_item).performClick(); // flower.jpg
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoPositionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        grid.getChildAt(0).findViewById(R.id.btn_item).performClick(); // hill.jpg
        result(edit, photos);
        // hill's position appears in the place label and is saved as pos_x 37.55 and pos_y 126.98.
        assertEquals("위도:37.55경도:126.98", ((TextView) edit.findViewById(R.id.lbl_place)).getText().toString());

        // Sending waits until the editor finishes. The post read back has four items in order:
        // text, flower, the camera photo and the video. Its video file and thumbnail are served.
        click(edit, R.id.btn_text);
        waitFor(edit::isFinishing);
        assertEquals("Post작성이 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        Post p = newest(me);
        assertEquals("남산 산책", p.getContentString());
        assertEquals(4, p.items.size());
        assertArrayEquals(Files.readAllBytes(new File(Media.rows.get(0).get("_data") + "").toPath()), fetch(p.items.get(1).imgUrl));
        assertTrue(fetch(p.items.get(2).imgUrl).length > 0);
        assertTrue(p.items.get(3).isExistVideo());
        assertEquals(8, fetch(p.items.get(3).videoUrl).length);
        assertTrue(fetch(p.items.get(3).thumbUrl).length > 0);
        assertEquals(4.0f, p.avg_mark, 0.01);
        assertEquals(15000, p.cost_val);
        assertEquals(1, p.cost_unit);
        assertEquals(3, p.time_val);
        assertEquals(1, p.time_unit);
        // The float fields are compared within 1e-4 of the double positions that the store rows
        // hold.
        assertEquals(37.55f, p.pos_x, 1e-4);
        assertEquals(126.98f, p.pos_y, 1e-4);
    }

    @Test
    public void emptyPostTooBigVideoAndNoUserAreRefused() throws Exception {
        media();
        // setLength grows the eight-byte video to 51 MiB, past the 50M named in the toast. The row
        // still records the _size it had when video() wrote it.
        try (RandomAccessFile f = new RandomAccessFile(video("big.mp4"), "rw")) { f.setLength(51L * 1024 * 1024); }
        signUpAndLogIn("refuse@posts.example", "거절");
        PostEditActivity edit = fabPost(main());
        // The refusals come in turn: no content first, then the size once the video is added, then
        // the missing login once userId is 0. After all three the editor is still open and its
        // send button is still enabled.
        click(edit, R.id.btn_text);
        assertEquals("내용이 없습니다.", ShadowToast.getTextOfLatestToast());
        pick(edit, true);
        albumVideo(edit);
        click(edit, R.id.btn_text);
        assertEquals("동영상파일용량이 50M 초과합니다.", ShadowToast.getTextOfLatestToast());
        app().userInfo.userId = 0; // no user id: nothing can be sent, and the editor says so
        click(edit, R.id.btn_text);
        assertEquals("로그인 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertTrue(edit.findViewById(R.id.btn_text).isEnabled());
    }

    /**
     * Reads the title label of visible row i, so the list must be laid out before this is called.
     */
    static String title(ListView lst, int i) {
        return ((TextView) lst.getChildAt(i).findViewById(R.id.lbl_title)).getText().toString();
    }

    @Test
    public void offlinePostsAreSavedListedEditedDeletedAndUploaded() throws Exception {
        // Only lake gets a store row. With SWCH_OFFLINE set, the floating button's post item opens
        // PostOfflineActivity instead of the editor.
        media();
        Uri lake = image(jpeg("lake.jpg", Color.CYAN), 0, 0);
        UserInfo me = signUpAndLogIn("offline@posts.example", "오프");
        app().setting.switch_state |= Setting.SWCH_OFFLINE;
        PostOfflineActivity offline = fabPost(main());
        ListView lst = offline.findViewById(R.id.lst_post);
        // Two offline posts are written: the first with text and the lake photo, the second with
        // text only. Each send returns to the list through result, after which postTable and the
        // list both hold two, with the first written shown first.
        for (String text : new String[]{"Cafe tour", "둘째 메모"}) {
            click(offline, R.id.btn_post_write);
            PostEditActivity edit = next(offline);
            ((EditText) row(edit, R.id.lst_content, 0).findViewById(R.id.txt_content)).setText(text);
            if (text.startsWith("Cafe")) {
                pick(edit, false);
                galleryPhoto(edit, lake);
            }
            click(edit, R.id.btn_text);
            result(offline, edit);
        }
        layout(offline);
        assertEquals(2, app().postTable.size());
        assertEquals(2, lst.getAdapter().getCount());
        assertEquals("Cafe tour", title(lst, 0));

        // edit the first: the editor shows its text as written
        lst.getChildAt(0).findViewById(R.id.btn_menu).performClick();
        // The row's menu and then its edit button open the editor on the saved post. Saving shows
        // the offline edit toast, and the row's title changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        PostEditActivity edit = next(offline);
        EditText text = row(edit, R.id.lst_content, 0).findViewById(R.id.txt_content);
        assertEquals("Cafe tour", text.getText().toString());
        text.setText("Cafe tour 2");
        click(edit, R.id.btn_text);
        assertEquals(offline.getString(R.string.offline_post_edit_successed), ShadowToast.getTextOfLatestToast());
        result(offline, edit);
        layout(offline);
        assertEquals("Cafe tour 2", title(lst, 0));

        // delete the second by a left swipe and its trash button
        String second = app().postTable.get(1);
        // The drag runs from x 900 to 300 through the middle of row 1. The button tapped is the
        // first child of that row's second child, and the confirm dialog's ok deletes the post.
        // The key read from postTable before the delete then loads nothing.
        View row = lst.getChildAt(1);
        touch(lst, 900, 300, row.getTop() + row.getHeight() / 2f);
        layout(offline);
        ((ViewGroup) ((ViewGroup) lst.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        layout(offline);
        assertEquals(1, lst.getAdapter().getCount());
        assertEquals(1, app().postTable.size());
        assertNull(OfflineManager.loadPost(second));

        // check the first and upload it
        lst.getChildAt(0).findViewById(R.id.btn_show).performClick();
        // Checking a row shows the ok bar with the upload button. Once the toast reports one of
        // one uploaded, the list and postTable are both empty.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.lyt_btn_ok).getVisibility());
        click(offline, R.id.btn_upload);
        waitFor(() -> "1개중1개를 정확히 upload하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lst.getAdapter().getCount());
        assertEquals(0, app().postTable.size());
        // The uploaded post keeps the edited text, and its photo item now holds an http url.
        Post up = newest(me);
        assertEquals("Cafe tour 2", up.getContentString());
        assertTrue(up.items.get(1).imgUrl.startsWith("http"));
    }
}
