/*
 * Builds a nine-page tutorial with the AppIntro slider library and closes itself when the user
 * skips or finishes it. onCreate builds each page from a title string, a description string and an
 * image, gives every page the same background colour, and adds the pages in the order they are
 * swiped through. The bottom bar, separator, buttons, fade transition and vibration are set after
 * the pages are added. The skip and done handlers both let the library run its own handling first
 * and then call finish, so the tutorial closes either way.
 */
package de.zalmenex.lifeslide.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

import de.zalmenex.lifeslide.R;

/**
 * Activity to show tutorial in form of slides. Most important and fundamental
 * features of the app will be explained.
 *
 */
public class MainIntroActivity extends AppIntro {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate runs before any page is added, as Android requires for an
        // activity's onCreate.
        super.onCreate(savedInstanceState);

        // Each page is built in the same four steps: title, description, image resource,
        // background colour. A new page is added by copying one block and pointing it at new
        // string and drawable resources. Every page parses the same colour string on its own, so
        // changing one page's background means editing only that page's block.
        SliderPage sliderPage1 = new SliderPage();
        sliderPage1.setTitle(getString(R.string.tutorial_title_1));
        sliderPage1.setDescription(getString(R.string.tutorial_description_1));
        sliderPage1.setImageDrawable(R.drawable.ic_tutorial_screenlock);
        sliderPage1.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage1));

        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle(getString(R.string.tutorial_title_2));
        sliderPage2.setDescription(getString(R.string.tutorial_description_2));
        sliderPage2.setImageDrawable(R.drawable.ic_tutorial_dailyevent);
        sliderPage2.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage2));

        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle(getString(R.string.tutorial_title_3));
        sliderPage3.setDescription(getString(R.string.tutorial_description_3));
        sliderPage3.setImageDrawable(R.drawable.ic_tutorial_thirdparty);
        sliderPage3.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage3));

        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle(getString(R.string.tutorial_title_4));
        sliderPage4.setDescription(getString(R.string.tutorial_description_4));
        sliderPage4.setImageDrawable(R.drawable.ic_tutorial_lives);
        sliderPage4.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage4));

        SliderPage sliderPage5 = new SliderPage();
        sliderPage5.setTitle(getString(R.string.tutorial_title_5));
        sliderPage5.setDescription(getString(R.string.tutorial_description_5));
        sliderPage5.setImageDrawable(R.drawable.ic_tutorial_cobrarahora);
        sliderPage5.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage5));

        SliderPage sliderPage6 = new SliderPage();
        sliderPage6.setTitle(getString(R.string.tutorial_title_6));
        sliderPage6.setDescription(getString(R.string.tutorial_description_6));
        sliderPage6.setImageDrawable(R.drawable.ic_tutorial_game);
        sliderPage6.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage6));

        SliderPage sliderPage7 = new SliderPage();
        sliderPage7.setTitle(getString(R.string.tutorial_title_7));
        sliderPage7.setDescription(getString(R.string.tutorial_description_7));
        sliderPage7.setImageDrawable(R.drawable.ic_tutorial_friends);
        sliderPage7.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage7));

        SliderPage sliderPage8 = new SliderPage();
        sliderPage8.setTitle(getString(R.string.tutorial_title_8));
        sliderPage8.setDescription(getString(R.string.tutorial_description_8));
        sliderPage8.setImageDrawable(R.drawable.ic_tutorial_promotionalcode);
        sliderPage8.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage8));

        SliderPage sliderPage9 = new SliderPage();
        sliderPage9.setTitle(getString(R.string.tutorial_title_9));
        sliderPage9.setDescription(getString(R.string.tutorial_description_9));
        sliderPage9.setImageDrawable(R.drawable.ic_tutorial_ads);
        sliderPage9.setBgColor(Color.parseColor("#393d48"));
        addSlide(AppIntroFragment.newInstance(sliderPage9));

        // The separator reuses the page background string, while the bar has its own colour.
        setBarColor(Color.parseColor("#2b2f3a"));
        setSeparatorColor(Color.parseColor("#393d48"));
        // Skip and progress buttons are both enabled, so the user can leave from any page or step
        // forward; each path ends in one of the two handlers below.
        showSkipButton(true);
        setProgressButtonEnabled(true);

        // Pages cross-fade instead of sliding, and each page change vibrates at the intensity of
        // 30 passed to the library.
        setFadeAnimation();
        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // finish closes the tutorial once the library's own skip handling has run.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // As with skip, the tutorial closes after the library has handled the done button.
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
