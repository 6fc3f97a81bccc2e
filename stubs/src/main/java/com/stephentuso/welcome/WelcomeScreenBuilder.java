/*
 * Only collects the options into a configuration; the context is ignored here.
 */
package com.stephentuso.welcome;

import android.content.Context;

import com.stephentuso.welcome.util.WelcomeScreenConfiguration;

/**
 * Stand-in for the welcome-screen library's WelcomeScreenBuilder (com.stephentuso welcome, not
 * served): collects the pages and options of a WelcomeActivity.
 */
public class WelcomeScreenBuilder {

    private final WelcomeScreenConfiguration configuration = new WelcomeScreenConfiguration();

    public WelcomeScreenBuilder(Context context) {
    }

    public WelcomeScreenBuilder theme(int theme) {
        configuration.theme = theme;
        return this;
    }

    public WelcomeScreenBuilder defaultTitleTypefacePath(String path) {
        configuration.titleTypefacePath = path;
        return this;
    }

    public WelcomeScreenBuilder defaultHeaderTypefacePath(String path) {
        configuration.headerTypefacePath = path;
        return this;
    }

    public WelcomeScreenBuilder basicPage(int drawableRes, String title, String text, int colorRes) {
        configuration.pages.add(new WelcomeScreenConfiguration.Page(drawableRes, title, text, colorRes));
        return this;
    }

    public WelcomeScreenBuilder swipeToDismiss(boolean swipeToDismiss) {
        configuration.swipeToDismiss = swipeToDismiss;
        return this;
    }

    public WelcomeScreenBuilder exitAnimation(int exitAnimation) {
        configuration.exitAnimation = exitAnimation;
        return this;
    }

    public WelcomeScreenConfiguration build() {
        return configuration;
    }
}
