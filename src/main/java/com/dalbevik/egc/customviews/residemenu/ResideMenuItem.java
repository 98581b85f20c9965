/*
 * Builds the row in code: an icon and then a white 18sp title, with 16dp padding around both and
 * between them.
 */
package com.dalbevik.egc.customviews.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the ResideMenu: an icon and a title.
 */
public class ResideMenuItem extends LinearLayout {
    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels, truncated by the cast. For example, a density of 1.5 gives 24 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        ImageView imageIcon = new ImageView(context);
        imageIcon.setImageResource(icon);
        addView(imageIcon);
        TextView textTitle = new TextView(context);
        textTitle.setText(title);
        textTitle.setTextColor(Color.WHITE);
        textTitle.setTextSize(18);
        textTitle.setPadding(padding, 0, 0, 0);
        addView(textTitle);
    }
}
