/*
 * Puts a remote URL or local file image into an ImageView through Picasso, with one resource
 * serving as both placeholder and error image. Empty input cancels any pending Picasso request for
 * the view and sets the placeholder directly. The circle variants first set a RoundedImageView's
 * shape, then delegate to the plain loaders, which share the into helper.
 */
package com.zenvora.soop.utils;

import android.content.Context;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads images into views with Picasso; the placeholder shows while loading, on error and when
 * there is no image ("" or null).
 */
public class BitmapUtility {

    /**
     * Same as the URL Picasso loader, with nothing added.
     */
    public static void loadAndIntoImage(Context context, String url, ImageView imageView, int placeholderResId) {
        loadAndIntoImageWithPicasso(context, url, imageView, placeholderResId);
    }

    public static void loadAndIntoImageWithPicasso(Context context, String url, ImageView imageView, int placeholderResId) {
        if (url == null || url.isEmpty()) {
            // Cancelling first stops an earlier request for this view from finishing later and
            // replacing the placeholder.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(placeholderResId);
            return;
        }
        into(Picasso.with(context).load(url), imageView, placeholderResId);
    }

    public static void loadAndIntoImageWithPicasso(Context context, File file, ImageView imageView, int placeholderResId) {
        if (file == null) {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(placeholderResId);
            return;
        }
        into(Picasso.with(context).load(file), imageView, placeholderResId);
    }

    // isCircle shows the image cropped into a circle when the view is a RoundedImageView.
    public static void loadAndIntoImageWithPicasso(Context context, String url, ImageView imageView, int placeholderResId, boolean isCircle) {
        // The shape is set before loading, so it already holds when the placeholder appears.
        setCircle(imageView, isCircle);
        loadAndIntoImageWithPicasso(context, url, imageView, placeholderResId);
    }

    public static void loadAndIntoImageWithPicasso(Context context, File file, ImageView imageView, int placeholderResId, boolean isCircle) {
        setCircle(imageView, isCircle);
        loadAndIntoImageWithPicasso(context, file, imageView, placeholderResId);
    }

    private static void into(RequestCreator creator, ImageView imageView, int placeholderResId) {
        // One resource for placeholder and error means a failed load looks the same as an image
        // that is still missing.
        creator.placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }

    private static void setCircle(ImageView imageView, boolean isCircle) {
        // Views of any other ImageView type ignore isCircle entirely.
        if (imageView instanceof RoundedImageView) {
            ((RoundedImageView) imageView).setOval(isCircle);
            // Turning the circle off leaves the scale type as it was. Only when it is turned on is
            // CENTER_CROP forced, so the image fills the oval rather than sitting inside it.
            if (isCircle) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
}
