/*
 * Helpers shared by the post tests, in two groups. Media answers queries for MediaStore's
 * authority. media() clears its rows, registers it and sets a gray thumbnail on the shadow store,
 * and jpeg, image and video then write real files and add the rows that query returns, newest
 * first. The screen helpers lay out an activity at a fixed size so list and grid children exist,
 * find views by class, open the post editor from the floating button, hand a finished activity's
 * result back to its caller, and send a horizontal drag. newest reads a user's latest post with
 * two CommManager calls.
 */
package com.zenvora.soop.post;

import static com.zenvora.soop.AppTestBase.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers of the post tests: the device's media store as a test fills it, and screen steps. */
class PostScreens {

    /** The media store: image and video rows over real files, newest first; thumbnails come from the shadow store. */
    public static class Media extends ContentProvider {
        /**
         * Rows are kept in insertion order and shared by every test that uses the store; media()
         * empties them. Each row maps column names to values, plus a kind key that is not a store
         * column.
         */
        static final List<Map<String, Object>> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Store uris look like external/images/media or external/video/media, so segment 1 is
            // the kind and the last segment is either a numeric id or the word media. For example,
            // images/media/2 matches only the images row with _id 2, while images/media matches
            // every images row.
            String kind = uri.getPathSegments().get(1), id = uri.getLastPathSegment();
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> r = rows.get(i);
                // _id is held as a Long, so it is turned into a string before it is compared with
                // the segment.
                if (!kind.equals(r.get("kind")) || (id.matches("\\d+") && !id.equals(r.get("_id") + ""))) continue;
                // Cells are filled in projection order, and a column the row lacks comes out as
                // null. Selection, args and sort are never read.
                Object[] v = new Object[projection.length];
                for (int k = 0; k < v.length; k++) v[k] = r.get(projection[k]);
                c.addRow(v);
            }
            return c;
        }

        /**
         * No row can be added, changed or removed through the resolver: insert returns null and
         * delete and update report 0. Rows are added only through row().
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Must run before jpeg, image or video in each test, because clearing the rows also restarts
     * the _id numbering that row() takes from the list size.
     */
    static void media() {
        Media.rows.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.GRAY);
        ShadowMediaStore.setStubBitmapForThumbnails(thumb);
    }

    /** A small real JPEG of one colour under the external storage's DCIM. */
    static File jpeg(String name, int color) throws IOException {
        // mkdirs covers a fresh DCIM folder. name may hold a relative part, as when the camera
        // step writes into ../soop/ next to DCIM.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        return f;
    }

    /** A photo of the store (lat and lon 0 when it has no position), by its content uri. */
    static Uri image(File f, double lat, double lon) {
        // The position goes into the same map that the store already holds, so query sees it. The
        // returned uri appends this row's _id to the images content uri, which query then matches
        // by id.
        Map<String, Object> r = row(f, "images");
        r.put("latitude", lat);
        r.put("longitude", lon);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) r.get("_id"));
    }

    /** A video file of 8 bytes in the store. */
    static File video(String name) throws IOException {
        // The file is eight bytes long, and its row gets a duration of 3000. The row records _size
        // at this moment, so a later change to the file's length does not update it.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); }
        row(f, "video").put("duration", 3000L);
        return f;
    }

    /**
     * _id is the list size plus one, so ids run 1, 2, 3 in insertion order after media(). title
     * drops the last extension, so flower.jpg gives flower, and date_added is in seconds.
     */
    private static Map<String, Object> row(File f, String kind) {
        Map<String, Object> r = new HashMap<>();
        r.put("kind", kind);
        r.put("_id", (long) Media.rows.size() + 1);
        r.put("_data", f.getAbsolutePath());
        r.put("_display_name", f.getName());
        r.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
        r.put("_size", f.length());
        r.put("date_added", System.currentTimeMillis() / 1000);
        Media.rows.add(r);
        return r;
    }

    /**
     * Measures and lays out the decor view at exactly 1080 by 1920 so list and grid children exist
     * and have sizes. waitFor is then called with a condition that is already true.
     */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        waitFor(() -> true);
    }

    /** Row i of the activity's list, laid out. */
    static View row(Activity a, int listId, int i) {
        // Layout comes first because ListView.getChildAt counts only the rows on screen, so i is a
        // position among the visible children and not an adapter index.
        layout(a);
        return ((ListView) a.findViewById(listId)).getChildAt(i);
    }

    /**
     * Walks the tree depth first, adding each parent before its children. Every view that is an
     * instance of c goes into out, which is also returned.
     */
    static <T extends View> List<T> find(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    static <T extends View> T find(Activity a, Class<T> c) {
        // Takes the first match in tree order; with no match, get(0) throws
        // IndexOutOfBoundsException.
        return find(a.getWindow().getDecorView(), c, new ArrayList<>()).get(0);
    }

    /** The main screen with the permissions granted, as the start command has them. */
    static MainTabActivity main() {
        // The storage and camera permissions are granted to the application before MainTabActivity
        // is created.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return start(MainTabActivity.class);
    }

    /** Taps the FAB, then its first item (post), and builds the screen it opens. */
    static <T extends Activity> T fabPost(MainTabActivity main) {
        // The layout is done again after the first click and before the SubActionButton is
        // searched for. find takes the first one in tree order.
        layout(main);
        find(main, FloatingActionButton.class).performClick();
        layout(main);
        find(main, SubActionButton.class).performClick();
        return next(main);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void result(Activity caller, Activity done) {
        // done's own starting intent is passed as the request, so receiveResult can match it to
        // the call that started done. The code and data come from done's shadow.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** A touch from x1 to x2 at y; true when the view took it. */
    static boolean touch(View v, float x1, float x2, float y) {
        // The three events share down time t, with event times 50 ms apart. Only the down's return
        // value is reported, which shows whether the view took the gesture; for example, 900 to
        // 300 is a 600-pixel drag to the left.
        long t = SystemClock.uptimeMillis();
        boolean taken = v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
        return taken;
    }

    /** The user's newest post as getPostView gives it. */
    static Post newest(UserInfo me) {
        // Two round trips. The first entry of the post list gives the id, and getPost then loads
        // that post. posts is cleared in between so the second wait sees only the second answer.
        final ArrayList<Post> posts = new ArrayList<>();
        CommManager.getMyPostList(new CommDelegate() {
            @Override public void postListResult(int c, String m, ArrayList<Post> r) { posts.addAll(r); }
        }, me.userId);
        waitFor(() -> !posts.isEmpty());
        int id = posts.get(0).post_id;
        posts.clear();
        CommManager.getPost(new CommDelegate() {
            @Override public void postListResult(int c, String m, ArrayList<Post> r) { posts.addAll(r); }
        }, id, me.userId);
        waitFor(() -> !posts.isEmpty());
        return posts.get(0);
    }
}
