/*
 * Builds its whole screen in code: the privacy string in a white 16sp text view, placed inside a
 * black scroll view so text longer than the screen can be scrolled.
 */
package com.elsario.rollsroyce.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

/**
 * Shows the data privacy text, opened by the "data-privacy" internal link.
 */
public class DataPrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.data_privacy_text);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        // 24dp converted to pixels and truncated; at density 2.0 this gives 48px on every side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.BLACK);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
