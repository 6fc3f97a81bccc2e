/*
 * Supplies the setup for a welcome screen with three pages, built on the welcome library's
 * WelcomeActivity, which calls configuration to get it.
 */
package net.gallebex.mobip.thecoverageproject.ui.activities;

import com.stephentuso.welcome.WelcomeScreenBuilder;
import com.stephentuso.welcome.ui.WelcomeActivity;
import com.stephentuso.welcome.util.WelcomeScreenConfiguration;

import net.gallebex.mobip.thecoverageproject.R;

public class AppWelcomeActivity extends WelcomeActivity {
    @Override
    protected WelcomeScreenConfiguration configuration() {


        // Each basicPage adds one page in call order, giving its image, title, text and background
        // color; the font paths are read from string resources, swipeToDismiss lets a swipe past
        // the last page close the screen, and the exit uses the platform fade-out.
        return new WelcomeScreenBuilder(this)
                .theme(R.style.CustomWelcomeScreenTheme)
                .defaultTitleTypefacePath(getResources().getString(R.string.font_roboto_regular))
                .defaultHeaderTypefacePath(getResources().getString(R.string.font_roboto_bold))
                .basicPage(R.drawable.welcome1_logo, getString(R.string.welcome_title1), getString(R.string.welcome_text1), R.color.colorWelcomeScreenBg)
                .basicPage(R.drawable.welcome2_logo, getString(R.string.welcome_title2), getString(R.string.welcome_text2), R.color.colorWelcomeScreenBg)
                .basicPage(R.drawable.welcome3_logo, getString(R.string.welcome_title3), getString(R.string.welcome_text3), R.color.colorWelcomeScreenBg)
                .swipeToDismiss(true)
                .exitAnimation(android.R.anim.fade_out)
                .build();
    }
}
