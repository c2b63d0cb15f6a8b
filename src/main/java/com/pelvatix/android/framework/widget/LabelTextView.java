/*
 * Shows a label and a value side by side in one horizontal row of two CustomTextViews. The label
 * is single-line and only as wide as its text. The value wraps over several lines, fills the width
 * left beside the label and is right-aligned. Every constructor runs construct, which reads
 * strings, colours, sizes and the gap between the two views from the LabelTextView attributes when
 * any are given, and otherwise uses defaults. The setters then replace either text at any time.
 */
package com.pelvatix.android.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pelvatix.visual411.FiOS.R;

public class LabelTextView extends LinearLayout {

	private CustomTextView mLabelView;
	private CustomTextView mTextView;

	public LabelTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context, attrs);
	}

	public LabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context, attrs);
	}

	public LabelTextView(Context context) {
		super(context);
		construct(context, null);
	}

	private void construct(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);

		final DisplayMetrics dm = context.getResources().getDisplayMetrics();

		String text = "";
		int textColor = Color.BLACK;
		// -1 means "not set": createTextView changes the size only when it is above zero, so the
		// view's default text size stays otherwise.
		float textSize = -1;

		String label = "";
		int labelColor = Color.LTGRAY;
		float labelSize = -1;
		// The default gap is 5 dp in pixels, for example 10 px at density 2.0.
		float labelPadding = 5 * dm.density;

		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);

			// getString returns null for an attribute that is absent, so a missing text or label
			// replaces the empty default with null.
			text = a.getString(R.styleable.LabelTextView_text);
			textColor = a.getColor(R.styleable.LabelTextView_textColor, textColor);
			textSize = a.getDimension(R.styleable.LabelTextView_textSize, textSize);

			label = a.getString(R.styleable.LabelTextView_label);
			labelColor = a.getColor(R.styleable.LabelTextView_labelColor, labelColor);
			labelSize = a.getDimension(R.styleable.LabelTextView_labelSize, labelSize);

			labelPadding = a.getDimension(R.styleable.LabelTextView_spacing, labelPadding);

			// The TypedArray must not be read after recycle, so every value is copied into a local
			// first.
			a.recycle();
		}

		mLabelView = createTextView(context, label, labelColor, labelSize, false);
		// The cast holds because createTextView always sets LinearLayout.LayoutParams, which lets
		// the margin be set before the view is added.
		LayoutParams labelLayoutParams = (LayoutParams) mLabelView.getLayoutParams();
		labelLayoutParams.rightMargin = Math.round(labelPadding);
		addView(mLabelView);

		// It is added after the label so that it sits to the label's right in the horizontal
		// order.
		mTextView = createTextView(context, text, textColor, textSize, true);
		addView(mTextView);
	}

	private CustomTextView createTextView(Context context, String text, int textColor, float textSize, boolean fillSpace) {
		CustomTextView textView = new CustomTextView(context);

		if (fillSpace) {
			textView.setSingleLine(false);
			textView.setGravity(Gravity.RIGHT);

			// zero width with weight 1 takes up the space left beside the label
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			params.gravity = Gravity.RIGHT;
			textView.setLayoutParams(params);
		} else {
			textView.setSingleLine(true);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT;
			textView.setLayoutParams(params);
		}

		textView.setText(text);
		textView.setTextColor(textColor);
		if (textSize > 0) {
			// COMPLEX_UNIT_PX is used because getDimension has already converted the attribute to
			// pixels.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		return textView;
	}

	public void setLabel(CharSequence text) {
		mLabelView.setText(text);
	}

	public void setLabel(int resId) {
		mLabelView.setText(resId);
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setText(int resId) {
		mTextView.setText(resId);
	}
}
