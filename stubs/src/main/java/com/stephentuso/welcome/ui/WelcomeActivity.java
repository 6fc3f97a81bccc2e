/*
 * Builds a plain layout of a pager and one button with fixed English labels, without the library's
 * page indicator or skip button.
 */
package com.stephentuso.welcome.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stephentuso.welcome.util.WelcomeScreenConfiguration;

/**
 * Stand-in for the welcome-screen library's WelcomeActivity (com.stephentuso welcome, not
 * served): shows the configured pages (background colour, image, title, text) in a pager with a
 * Next button that reads Done on the last page and closes the screen. With swipeToDismiss, a
 * blank page after the last one closes the screen when swiped to.
 */
public abstract class WelcomeActivity extends Activity {

    private WelcomeScreenConfiguration configuration;
    private ViewPager pager;
    private Button next;

    protected abstract WelcomeScreenConfiguration configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configuration = configuration();
        if (configuration.theme != 0) {
            setTheme(configuration.theme);
        }
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagesAdapter());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        next = new Button(this);
        root.addView(next, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() >= configuration.pages.size() - 1) {
                    finish();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position >= configuration.pages.size()) {
                    finish();
                }
                showButton(position);
            }
        });
        showButton(0);
    }

    @Override
    public void finish() {
        super.finish();
        if (configuration != null && configuration.exitAnimation != 0) {
            overridePendingTransition(0, configuration.exitAnimation);
        }
    }

    private void showButton(int position) {
        next.setText(position >= configuration.pages.size() - 1 ? "Done" : "Next");
    }

    private Typeface typeface(String path) {
        try {
            return path == null ? null : Typeface.createFromAsset(getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View pageView(WelcomeScreenConfiguration.Page page) {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(getResources().getColor(page.colorRes));
        ImageView image = new ImageView(this);
        image.setImageResource(page.drawableRes);
        view.addView(image);
        TextView title = new TextView(this);
        title.setText(page.title);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(typeface(configuration.headerTypefacePath));
        view.addView(title);
        TextView text = new TextView(this);
        text.setText(page.text);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(typeface(configuration.titleTypefacePath));
        view.addView(text);
        return view;
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return configuration.pages.size() + (configuration.swipeToDismiss ? 1 : 0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = position < configuration.pages.size()
                    ? pageView(configuration.pages.get(position)) : new View(WelcomeActivity.this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
