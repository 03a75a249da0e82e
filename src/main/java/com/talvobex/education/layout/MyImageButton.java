/*
 * Builds in code a clickable vertical button with an image above a centred label. The setters
 * restyle or replace only the label.
 */
package com.talvobex.education.layout;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图片在上、文字在下的按钮
 */
public class MyImageButton extends LinearLayout {
	private ImageView m_image;
	private TextView m_text;

	public MyImageButton(Context context, int imageRes, int textRes) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		// The layout itself takes the presses; the image and text added below are plain children.
		setClickable(true);

		m_image = new ImageView(context);
		m_image.setImageResource(imageRes);
		m_text = new TextView(context);
		m_text.setText(textRes);
		m_text.setGravity(Gravity.CENTER);

		addView(m_image);
		addView(m_text);
	}

	public void setTextSize(float size) {
		m_text.setTextSize(size);
	}

	public void setTextColor(int color) {
		m_text.setTextColor(color);
	}

	public void setTextEx(String text) {
		m_text.setText(text);
	}
}
