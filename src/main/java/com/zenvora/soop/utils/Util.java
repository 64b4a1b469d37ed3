/*
 * Static Android helpers that share no state except a font cache. They cover dp/sp to pixel
 * conversion, text spans, input filters, toasts, keyboard control, network and package queries,
 * file deletion, bitmap saving, relative-time and distance strings, ListView height sizing, color
 * blending, date formatting and Base64 conversion. Most methods stand alone and use whatever
 * Context, Activity or View the caller passes in. setTypeface reads and fills typefaceCache, so
 * each font asset is loaded once per process. The ListView sizing helpers build rows through the
 * adapter's getView, so an adapter must be set first; otherwise they return early.
 */
package com.zenvora.soop.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.structs.Post;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * Milliseconds after which showToast cancels its toast, so it disappears before
     * Toast.LENGTH_SHORT would end it.
     */
    public static final int TOAST_LENGTH = 1000;

    /**
     * Maps a font file name to its loaded Typeface and is filled only by setTypeface. It is a
     * public static HashMap with no locking of its own, and it lives as long as the process.
     */
    public static Map<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * A null view is ignored, so callers can pass optional views without checking.
     */
    public static void setAlpha(View v, float alpha) {
        if (v == null) return;
        v.setAlpha(alpha);
    }

    /**
     * applyDimension scales by display density and the cast truncates toward zero; e.g. 10 dip at
     * density 1.5 gives 15, and 3 dip at density 1.5 gives 4.5, which is returned as 4.
     */
    public static int getDipToPx(Context context, int dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,  context.getResources().getDisplayMetrics()));
    }

    /**
     * Unlike dip, sp also applies the user's font scale; at density 2 with font scale 1.1, 10 sp
     * gives 22 pixels.
     */
    public static int getSpToPx(Context context, int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,  context.getResources().getDisplayMetrics()));
    }

    /**
     * Returns the default display size in pixels, as reported by Display.getSize for the
     * Activity's window manager.
     */
    public static Point getDisplaySize(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        Point displaysize = new Point();
        display.getSize(displaysize);

        return displaysize;
    }

    /**
     * No new-task flag is set on the Intent, so callers pass an Activity context to start the
     * settings screen.
     */
    public static void goGPSSettingWindow(Context c) {
        c.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Wraps the whole string in a style span, a color span and an absolute-size span. The size is
     * in pixels because AbsoluteSizeSpan(int) is not density-scaled. Null or empty input yields an
     * empty builder with no spans.
     */
    public static SpannableStringBuilder setTextStyle(String data, int style, int color, int size) {
        // style = Typeface.BOLD (진하게)
        // style = Typeface.ITALIC
        SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.clear();
        if (null == data || data.equals("")) {
            return sp;
        }
        sp.append(data);

        try {
            // If setting a span throws, the error is logged and the builder is still returned with
            // any spans applied before the exception.
            sp.setSpan(new StyleSpan(style), 0, data.length(), Spannable.SPAN_COMPOSING);
            sp.setSpan(new ForegroundColorSpan(color), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(size), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Log.d("", "setTextStyle() -->  " + e.getMessage());
        }
        return sp;
    }

    /**
     * Formats a numeric string with comma grouping every three digits and no decimals. For
     * example, "1234567" gives "1,234,567", and "1234.5" gives "1,234" under DecimalFormat's
     * default HALF_EVEN rounding.
     */
    public static String makeMoneyType(String value) {
        DecimalFormat df=new DecimalFormat("#,###");
        DecimalFormatSymbols symbols=new DecimalFormatSymbols();

        // The separator is set explicitly to a comma, even where the default locale would group
        // with another character.
        symbols.setGroupingSeparator(',');

        df.setGroupingSize(3);
        df.setDecimalFormatSymbols(symbols);

        try{
            // The value is parsed as a double, exact for whole amounts up to 2^53; non-numeric
            // input is returned unchanged.
            return df.format(Double.parseDouble(value)).toString();
        }catch(Exception e){
            return value;
        }
    }

    /**
     * Appends one StringFilter rule to the EditText's existing filters, so length limits or other
     * filters already set keep working. filter_type 0 to 6 selects Hangul, alpha, numeric or one
     * of their combinations, in the order of the cases below.
     */
    public static void setFilter(Context context, EditText edittext, int filter_type) {
        StringFilter filter = new StringFilter(context);

        InputFilter[] filters = edittext.getFilters();

        // The array gets one extra slot for the new rule. The old filters are copied in their
        // original order ahead of it.
        InputFilter[] newFilters = new InputFilter[filters.length + 1];

        for (int i = 0; i < filters.length; i++) {

            newFilters[i] = filters[i];
        }

        switch (filter_type) {
        case 0:
            newFilters[filters.length] = filter.allowHangul;
            break;
        case 1:
            newFilters[filters.length] = filter.allowAlpha;
            break;
        case 2:
            newFilters[filters.length] = filter.allowNumeric;
            break;
        case 3:
            newFilters[filters.length] = filter.allowHangulAlpha;
            break;
        case 4:
            newFilters[filters.length] = filter.allowHangulNumeric;
            break;
        case 5:
            newFilters[filters.length] = filter.allowAlphaNumeric;
            break;
        case 6:
            newFilters[filters.length] = filter.allowHangulAlphaNumeric;
            break;
        default:
            break;

        }

        edittext.setFilters(newFilters);
    }

    /**
     * The toast is built on the application context rather than the caller's. A cancel is posted
     * TOAST_LENGTH ms later. new Handler() binds to the calling thread's Looper, so this must run
     * on a thread that has one, normally the UI thread.
     */
    public static void showToast(Context context, String msg) {
        final Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, TOAST_LENGTH);
    }

    /**
     * Applies the font named in the view's attributes, caching loaded typefaces.
     */
    public static void setTypeface(AttributeSet attrs, TextView tv) {
        if (tv.isInEditMode()) { // view show in layout xml editor
            return;
        }

        Context context = tv.getContext();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseEditText);

        // ta.getString returns null when the fontFile attribute is absent. HashMap accepts null as
        // a key.
        String font = ta.getString(R.styleable.BaseEditText_fontFile);

        Typeface tf;

        // A cache hit skips asset loading. A name enters the cache only after createFromAsset
        // succeeds, so a failed name is retried on every call.
        if (typefaceCache.containsKey(font)) {
            tf = typefaceCache.get(font);
            tv.setTypeface(tf);
        }
        else {
            try {
                // The asset path is the folder string resource joined directly to the file name,
                // so that string must end with a separator for the path to resolve.
                tf = Typeface.createFromAsset(tv.getContext().getAssets(), context.getString(R.string.assets_fonts_folder) + font);
            } catch (Exception e) {
                Log.w(context.getString(R.string.app_name), String.format(context.getString(R.string.typeface_not_found), font));
                // The TypedArray is recycled on this early return as well as at the end, because
                // arrays from obtainStyledAttributes are recycled after use.
                ta.recycle();
                return;
            }

            typefaceCache.put(font, tf);
            tv.setTypeface(tf);
        }

        ta.recycle();
    }

    public static boolean isValidEmail(String email) {
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern p = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Returns true only when an active network exists, is connected, and is Wi-Fi or mobile. Any
     * other active type, such as Ethernet, counts as unavailable, as does no active network.
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();

        boolean isWIFI = false;
        boolean isMobile = false;

        if (networkinfo != null && networkinfo.isConnected()) {
            isWIFI = networkinfo.getType() == ConnectivityManager.TYPE_WIFI;
            isMobile = networkinfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        if (isWIFI || isMobile) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete does not
     * remove a non-empty directory. A missing path does nothing. A plain file path is deleted
     * directly, since listFiles returns null for it. Individual delete results are ignored.
     */
    public static void deleteDir(String path) {
        File file = new File(path);

        if(file.exists()) {
            File[] childs = file.listFiles();

            if(null != childs) {
                for(File child : childs) {
                    if(child.isDirectory()){
                        deleteDir(child.getAbsolutePath());
                    }
                    else {
                        child.delete();
                    }
                }
            }

            file.delete();
        }
    }

    /**
     * Deletes only the regular files directly inside path and leaves subdirectories and the
     * directory itself. If path is a file or cannot be listed, listFiles returns null and nothing
     * is deleted.
     */
    public static void deleteFiles(String path) {
        File file = new File(path);

        if(file.exists()) {
            File[] childs = file.listFiles();

            if(null == childs) {
                return;
            }

            for(File child : childs) {
                if(!child.isDirectory()){
                    child.delete();
                }
            }
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example by
     * hideKeyboard below.
     */
    public static void showKeyboard(Context c, EditText et) {
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hiding goes through the field's window token, so the field must be attached to a window.
     * Flags 0 hides the keyboard however it was shown.
     */
    public static void hideKeyboard(Context c, EditText eidt) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(eidt.getWindowToken(), 0);
    }

    /**
     * Returns the day of the year, then the year, unpadded and separated by a hyphen; e.g. day 36
     * of year Y gives "36-Y".
     */
    public static String getDate() {
        return String.format("%d-%d", Calendar.getInstance().get(Calendar.DAY_OF_YEAR), Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * Joins the model, the telephony device id and the build serial with underscores. Below API 9
     * the serial part is the literal "empty". TelephonyManager.getDeviceId requires the
     * READ_PHONE_STATE permission.
     */
    public static String getDeviceId(Context context) {
        String serialnumber = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : "empty";

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.w("deviceid=", ""+manager.getDeviceId());
        return (Build.MODEL+"_"+manager.getDeviceId()+"_"+serialnumber);
    }

    /**
     * Checks installation with getPackageInfo: NameNotFoundException means the package is not
     * installed. GET_ACTIVITIES only adds detail to the returned info and does not change the
     * result.
     */
    public static boolean isAppInstall(Context context, String pkg_name) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(pkg_name, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Scans the activities that can handle aIntent and pins the intent to a match. Type 1 looks
     * for one maps package; type 0 and every other value look for any of three browser packages.
     * The loop does not stop at the first match, so the last match in query order wins. With no
     * match, the intent is returned unchanged and stays implicit. The intent is modified in place
     * and also returned.
     */
    public static final Intent setRunApplication(Context aContext, Intent aIntent, int aType)
    {
        List<ResolveInfo> lists = aContext.getPackageManager().queryIntentActivities(aIntent, 0);

        for(ResolveInfo info : lists)
        {
            String pkgName = info.activityInfo.packageName;

            switch( aType )
            {
                case 0: //browser android
                    if ( (pkgName.indexOf("com.android.browser") < 0) &&
                            (pkgName.indexOf("com.android.chrome") < 0) &&
                            (pkgName.indexOf("com.sec.android.app.sbrowser") < 0) ) continue;
                    aIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                case 1: //google map android
                    if ( pkgName.indexOf("com.google.android.apps.maps") < 0) continue;
                    aIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                default: //browser android
                    if ( (pkgName.indexOf("com.android.browser") < 0) &&
                            (pkgName.indexOf("com.android.chrome") < 0) &&
                            (pkgName.indexOf("com.sec.android.app.sbrowser") < 0) ) continue;
                    aIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
            }
        }

        return aIntent;
    }

    /**
     * The task is moved to the back and the Activity finished before the process is killed, so the
     * app is out of view when it dies. Anything not yet saved is lost.
     */
    public static void killProcess(final Activity a) {
        a.moveTaskToBack(true);
        a.finish();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Reads versionName from the app's own package info and returns null on NameNotFoundException.
     */
    public static String getVersionName(Context c) {
        PackageInfo info = null;

        String version = null;

        try {
            info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = info.versionName;
        }
        catch (NameNotFoundException e) {
            return null;
        }

        return version;
    }

    /**
     * Same lookup as getVersionName but returns versionCode, or 0 when the lookup throws.
     */
    public static int getVersionCode(Context c) {
        PackageInfo info = null;

        int version = 0;

        try {
            info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = info.versionCode;
        }
        catch (NameNotFoundException e) {
            return version;
        }

        return version;
    }

    /**
     * Writes the bitmap at quality 100 as PNG or JPEG, creating missing parent directories.
     * FileOutputStream truncates any existing file. Returns false for a null bitmap or any
     * exception during the write. True means the stream was written and flushed without an
     * exception.
     */
    public static boolean saveBitmapToFileCache(Bitmap bitmap, String strFilePath, boolean isPng, boolean restore) {
        if(null == bitmap) {
            return false;
        }

        File fileCacheItem = new File(strFilePath);

        boolean bRet = true;

        OutputStream out = null;

        try {
            // getParentFile is null for a bare file name; the resulting NullPointerException is
            // caught below and reported as false.
            fileCacheItem.getParentFile().mkdirs();

            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            if(isPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            out.flush();
        }
        catch (Exception e) {
            bRet = false;
            e.printStackTrace();
            return bRet;
        }
        finally {
            try {
                if(out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    /**
     * Truncating division picks the largest whole unit: minutes below an hour, hours below a day,
     * days otherwise. For example, a 90-minute gap gives hour 1 and day 0, so "1 시간 전". A
     * 59-second gap gives min 0, so the just-now label. A null date on either side returns "".
     */
    public static String diffOfDate(Date oldDate, Date nowDate) throws Exception {

        if (oldDate == null || nowDate == null) {
            return "";
        }

        long diff = nowDate.getTime() - oldDate.getTime();

        long min = diff / (60 * 1000);
        long hour = diff / (60 * 60 * 1000);
        long day = diff / (24 * 60 * 60 * 1000);

        if (hour < 1) {
            if (min == 0) {
                return "방금";
            }
            return min + " 분 전";
        }
        else if (day < 1) {
            return hour + " 시간 전";
        }

        return day + " 일 전";
    }

    /**
     * Produces the same labels from a duration in seconds; e.g. 7200 gives "2 시간 전" and 90000
     * gives "1 일 전". Zero or negative returns "", while 1 to 59 seconds gives the just-now label.
     */
    public static String diffOfDate(int duration) {

        if (duration <= 0) {
            return "";
        }

        long min = duration / (60);
        long hour = duration / (60 * 60);
        long day = duration / (24 * 60 * 60);

        if (hour < 1) {
            if (min == 0) {
                return "방금";
            }
            return min + " 분 전";
        }
        else if (day < 1) {
            return hour + " 시간 전";
        }

        return day + " 일 전";
    }

    /**
     * Location.distanceTo returns meters, which are divided into kilometers. The ".#" pattern
     * keeps one decimal and no forced integer digit, so 1234 m gives "1.2" and 500 m gives ".5".
     * The decimal separator follows the default locale.
     */
    public static String getDistance(double dMyLat, double dMyLng, double dCurLat, double dCurLng) {
        Location curLocation = new Location("");
        curLocation.setLatitude(dMyLat);
        curLocation.setLongitude(dMyLng);

        Location dest_location = new Location("");
        dest_location.setLatitude(dCurLat);
        dest_location.setLongitude(dCurLng);

        float distance  = curLocation.distanceTo(dest_location) / (float)1000;

        DecimalFormat decimal = new DecimalFormat(".#");
        return decimal.format(distance);
    }

	/**
	 * Sets the ListView tall enough to show every row without scrolling, assuming each row is as
	 * tall as row 0. Height is row 0's height times the count, plus dividers times (count − 1),
	 * plus extra dip. For example, 3 rows of 100 px, 2 px dividers and 8 dip at density 2 give 300
	 * + 4 + 16 = 320.
	 */
	public static void setListViewHeightBasedOnChildren(Context context, ListView listView, int aDefaultHeightDip) {
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int tempTotalHeight = 0;

		if (listAdapter.getCount() > 0) {
			View listItem = listAdapter.getView(0, null, listView);

			// measure(0, 0) measures with UNSPECIFIED width and height, so text that would wrap at
			// the list's real width is measured as one line.
			listItem.measure(0, 0);
			tempTotalHeight += (listItem.getMeasuredHeight() * listAdapter.getCount());
		}

        LayoutParams params = listView.getLayoutParams();
        params.height = tempTotalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + Util.getDipToPx(context, aDefaultHeightDip);
        listView.setLayoutParams(params);
        listView.requestLayout();
	}

    /**
     * Computes the same total as setListViewHeightBasedOnChildren but measures every row
     * individually and returns the value instead of applying it. Every row is inflated fresh
     * because convertView is null, so the cost grows with item count.
     */
    public static int getListViewHeight(Context context, ListView listView, int aDefaultHeightDip) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return 0;
        }

        int tempTotalHeight = 0;

        for (int nItem = 0; nItem < listAdapter.getCount(); nItem++) {
            View listItem = listAdapter.getView(nItem, null, listView);

            listItem.measure(0, 0);
            tempTotalHeight += listItem.getMeasuredHeight();
        }

        tempTotalHeight = tempTotalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + Util.getDipToPx(context, aDefaultHeightDip);

        return tempTotalHeight;
    }

    public static void setListViewHeightBasedOnEachChild(Context context, ListView listView, int aDefaultHeightDip) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int tempTotalHeight = 0;

        // An AT_MOST spec at the list's current width lets wrapped rows report their full height.
        // getWidth is 0 before the first layout pass, so call this after the list has been laid
        // out. Unlike the two methods above, no extra dip is added.
        int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);

            listItem.measure(desiredWidth, 0);
            tempTotalHeight += listItem.getMeasuredHeight();
        }

        LayoutParams params = listView.getLayoutParams();
        params.height = tempTotalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

	/**
	 * Reads attributes with no default style attribute or style resource. The caller owns the
	 * returned TypedArray and must recycle it.
	 */
	public static TypedArray getTypedArray(Context context, AttributeSet attrs, int[] attr) {
		return context.obtainStyledAttributes(attrs, attr, 0, 0);
	}

	/**
	 * Linear search of a drawable state array; a null array returns false.
	 */
	public static boolean hasState(int[] stateSet, int state) {
		if (stateSet == null)
			return false;

		for (int i : stateSet) {
			if (i == state)
				return true;
		}

		return false;
	}

	/**
	 * Interpolates linearly and rounds to the nearest int; e.g. from 0 to 255 at 0.5 gives 127.5,
	 * which rounds to 128.
	 */
	private static int getMiddleValue(int startValue, int endValue, float faction) {
		return Math.round(startValue + (endValue - startValue) * faction);
	}

	/**
	 * Blends each ARGB channel separately. For example, 0xFF000000 to 0xFFFFFFFF at 0.25 gives
	 * round(63.75) = 64 per color channel, so 0xFF404040. Equal colors and fractions of exactly 0
	 * or 1 return without blending.
	 */
	public static int getMiddleColor(int startColor, int endColor, float faction) {
		if (startColor == endColor) {
			return endColor;
		}

		if (faction == 0) {
			return startColor;
		}
		else if (faction == 1) {
			return endColor;
		}
		else {
			return Color.argb(
			        getMiddleValue(Color.alpha(startColor), Color.alpha(endColor), faction),
			        getMiddleValue(Color.red(startColor), Color.red(endColor), faction),
			        getMiddleValue(Color.green(startColor), Color.green(endColor), faction),
			        getMiddleValue(Color.blue(startColor), Color.blue(endColor), faction));
		}
	}

	/**
	 * Scales only the alpha channel and keeps RGB; e.g. 0x80FF0000 at 0.5 has alpha 128, which
	 * becomes 64 (0x40), giving 0x40FF0000.
	 */
	public static int getColor(int color, float value) {
		int alpha = Math.round(Color.alpha(color) * value);

		int base = color & 0x00FFFFFF;

		return base | (alpha << 24);
	}

	public static void reviseLayout(View v, SuperActivity a) {
		ResolutionUtility.instance.iterateChild(v, a.getScreenSize().x, a.getScreenSize().y);
	}

    /**
     * Returns the application only when context is a SuperActivity. Any other context, including
     * the application context itself, gives null. The cast requires the application class to be
     * MainApplication.
     */
    public static MainApplication getMainApplication(Context context) {
        if (context instanceof SuperActivity) {
            return (MainApplication)((SuperActivity)context).getApplication();
        }
        return null;
    }

    /**
     * Parsing with a ParsePosition returns null on a mismatch instead of throwing, and ignores any
     * text after the seconds. The date is read in the default time zone.
     */
    public static Date getDateTimeObj(String str_datetime) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        ParsePosition pos = new ParsePosition(0);
        Date date = inputFormat.parse(str_datetime, pos);

        return date;
    }

    /**
     * The pattern gives the AM/PM marker, then a 12-hour clock; the marker text comes from the
     * default locale.
     */
    public static String getTimeStrExceptDate(Date date) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat inputFormat = new SimpleDateFormat("a hh:mm", locale);
        return inputFormat.format(date);
    }

    /**
     * The non-ASCII unit characters are not pattern letters, so SimpleDateFormat copies them
     * literally whatever the locale.
     */
    public static String getDateStrExceptTime(Date date) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy년 MM월 dd일", locale);
        return inputFormat.format(date);
    }

    /**
     * The id is built from the current time to the second, so two calls within the same second
     * return the same id.
     */
    public static String getUniqueId() {
        Locale locale = Locale.getDefault();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", locale);
        String str_time = inputFormat.format(new Date());
        return "Post_" + str_time;
    }

    public static Bitmap getVideoThumbBmp(Activity a, long video_id) {
        ContentResolver crThumb = a.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // MediaStore.getThumbnail may block while it creates a missing thumbnail, so the UI thread
        // can stall here.
        return MediaStore.Video.Thumbnails.getThumbnail(crThumb, video_id, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    public static Bitmap getImageThumbBmp(Activity a, long image_id) {
        ContentResolver crThumb = a.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        return MediaStore.Images.Thumbnails.getThumbnail(crThumb, image_id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    /**
     * Counts the posts at indices 0 to cur_pos whose pos_x and pos_y are both neither -1 nor 0.
     * For example, coordinates (5,5), (0,3), (2,7) with cur_pos 2 give 2. A null or empty list
     * returns -1; a negative cur_pos gives 0.
     */
    public static int getMapIndex(ArrayList<Post> posts, int cur_pos) {
        if (null == posts || 0 == posts.size()) {
            return -1;
        }

        int nIndex = 0;

        for (int i = 0; i < posts.size(); i ++) {
            if (i <= cur_pos) {
                if (posts.get(i).pos_x != -1 && posts.get(i).pos_y != -1 && posts.get(i).pos_x != 0 && posts.get(i).pos_y != 0) {
                    nIndex++;
                }
            }
            else {
                break;
            }
        }

        return nIndex;
    }

    /*
        Plain Text => Base64 Text
     */
    public static String getBase64String(String input) {
        try {
            byte [] data = input.getBytes("UTF-8");
            // Base64.DEFAULT adds a line break every 76 output characters and at the end. Any
            // exception returns the input unchanged.
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            return input;
        }
    }

    /**
     * Decodes Base64 to UTF-8 text. If decoding throws, for example on bad padding, or yields an
     * empty string, the argument is returned as given. Callers therefore cannot tell decoded text
     * from passed-through text.
     */
    public static String getStringFromBase64(String base_64_str) {
        try {
            byte [] data = Base64.decode(base_64_str, Base64.DEFAULT);
            String base_str = new String(data, "UTF-8");

            if (base_str.equals("")) {
                return base_64_str;
            }
            else {
                return base_str;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return base_64_str;
        }
    }
}
