/*
 * Stand-in for AppIntro's AppIntro (com.github.paolorotolo.appintro): an AppCompatActivity the app
 * subclasses to show its slides (support Fragments, given with addSlide) one at a time above a bottom bar
 * with a Skip button, a row of dots for the slides and a Next button that reads Done on the last slide.
 * Skip calls onSkipPressed and Done onDonePressed with the slide shown; each change of slide calls
 * onSlideChanged. The setters colour the bar and the line above it, show or hide the buttons, fade the slides
 * in and make the buttons vibrate (for the given milliseconds).
 */
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    /**
     * A plain frame showing one fragment at a time, so slides change only through the Next button,
     * where AppIntro's ViewPager also lets the user swipe between them.
     */
    private FrameLayout pager;
    private View separator;
    private LinearLayout bar;
    private Button skip;
    private Button next;
    private TextView dots;
    private boolean fade;
    private boolean vibrate;
    private int vibrateIntensity = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int barHeight = (int) (56 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new FrameLayout(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        skip = new Button(this);
        // Fixed English labels here and on Next, where the library takes them from its string
        // resources.
        skip.setText("Skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buzz();
                onSkipPressed(current < 0 ? null : slides.get(current));
            }
        });
        bar.addView(skip);
        dots = new TextView(this);
        dots.setTextColor(Color.WHITE);
        dots.setGravity(Gravity.CENTER);
        bar.addView(dots, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buzz();
                if (current == slides.size() - 1) {
                    onDonePressed(slides.get(current));
                } else {
                    show(current + 1);
                }
            }
        });
        bar.addView(next);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (current < 0 && !slides.isEmpty()) {
            show(0);
        }
    }

    private void show(int position) {
        Fragment old = current < 0 ? null : slides.get(current);
        current = position;
        if (fade) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(pager.getId(), slides.get(position), null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(pager.getId(), slides.get(position), null).commit();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            text.append(i == position ? '\u25CF' : '\u25CB');
        }
        dots.setText(text);
        next.setText(position == slides.size() - 1 ? "Done" : "Next");
        onSlideChanged(old, slides.get(position));
    }

    private void buzz() {
        if (vibrate) {
            getSystemService(Vibrator.class).vibrate(VibrationEffect.createOneShot(vibrateIntensity, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        skip.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        next.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void setFadeAnimation() {
        fade = true;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
