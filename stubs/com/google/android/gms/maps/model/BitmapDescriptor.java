// Stand-in for Google Maps' BitmapDescriptor: a marker or overlay image, from a Bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    public Bitmap getBitmap(Resources res) {
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(res, resId);
        return bitmap;
    }
}
