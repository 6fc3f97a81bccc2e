package com.stephentuso.welcome.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the welcome-screen library's WelcomeScreenConfiguration (com.stephentuso welcome,
 * not served): what WelcomeScreenBuilder collected for WelcomeActivity.
 */
public class WelcomeScreenConfiguration {

    /** One page: image, title, text and background colour (resource ids for image and colour). */
    public static class Page {
        public final int drawableRes;
        public final String title;
        public final String text;
        public final int colorRes;

        public Page(int drawableRes, String title, String text, int colorRes) {
            this.drawableRes = drawableRes;
            this.title = title;
            this.text = text;
            this.colorRes = colorRes;
        }
    }

    public int theme;
    public String titleTypefacePath;
    public String headerTypefacePath;
    public final List<Page> pages = new ArrayList<>();
    public boolean swipeToDismiss;
    public int exitAnimation;
}
