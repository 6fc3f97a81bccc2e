package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for android-maps-utils' IconGenerator (not usable with this build, see README): draws
 * a text on the given background, with the given padding, into a bitmap for a marker icon.
 */
public class IconGenerator {

    private final TextView view;

    public IconGenerator(Context context) {
        view = new TextView(context);
    }

    public void setBackground(Drawable background) {
        view.setBackground(background);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    public Bitmap makeIcon(CharSequence text) {
        view.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
