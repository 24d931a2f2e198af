/*
 * Shows a count of up to nine characters as a row of single-character text views, together with
 * two semi views whose visibility follows the length. The constructor inflates the layout into
 * this view. bindViews runs from onFinishInflate and fills the digit and semi arrays, so
 * setDisplayText needs inflation to be complete. setDisplayText stores the characters, and
 * updateDigits writes them into the views. The layout takes every touch event itself, so its
 * children never receive touches.
 */
package com.bridetra.unrayo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.unrayo.util.ResourceUtil;

public class UnrayoPlayerCountLayout extends LinearLayout {

	private Context context;
	private LinearLayout root;

	private TextView digit0, digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8;
	/**
	 * The array holds the same views as the fields digit0 to digit8, indexed by position, so
	 * updateDigits can loop over them.
	 */
	private TextView[] digitViews = new TextView[9];

	private TextView semi0, semi1;
	private TextView[] semiViews = new TextView[2];

	/**
	 * Holds the characters of the last non-empty text; updateDigits reads them from here.
	 */
	private char[] digits;

	public UnrayoPlayerCountLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// With attachToRoot true, inflate returns the root it was given, so root is this view
		// itself.
		root = (LinearLayout) LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId(this.context, "yx_plaer_count"), this, true);
	}

	@Override
	protected void onFinishInflate() {
		bindViews();
		super.onFinishInflate();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event takes each touch away from the child text views.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed here and View's default touch handling is not called.
		return true;
	}

	private void bindViews() {

		// Because root is this view, giving it a listener, even an empty one, makes the layout
		// clickable.
		root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		digit0 = (TextView) findViewById(getResId("yx_digit_0"));
		digitViews[0] = digit0;
		digit1 = (TextView) findViewById(getResId("yx_digit_1"));
		digitViews[1] = digit1;
		digit2 = (TextView) findViewById(getResId("yx_digit_2"));
		digitViews[2] = digit2;
		digit3 = (TextView) findViewById(getResId("yx_digit_3"));
		digitViews[3] = digit3;
		digit4 = (TextView) findViewById(getResId("yx_digit_4"));
		digitViews[4] = digit4;
		digit5 = (TextView) findViewById(getResId("yx_digit_5"));
		digitViews[5] = digit5;
		digit6 = (TextView) findViewById(getResId("yx_digit_6"));
		digitViews[6] = digit6;
		digit7 = (TextView) findViewById(getResId("yx_digit_7"));
		digitViews[7] = digit7;
		digit8 = (TextView) findViewById(getResId("yx_digit_8"));
		digitViews[8] = digit8;

			// Semi view 0 is stored at index 0 and semi view 1 at index 1; updateDigits reads them
			// only by those indexes.
			semi0 = (TextView) findViewById(getResId("yx_semi_0"));
			semiViews[0] = semi0;
			semi1 = (TextView) findViewById(getResId("yx_semi_1"));
		semiViews[1] = semi1;

	}

	private int getResId(String resName) {
		return ResourceUtil.getId(context, resName);
	}

	public void setDisplayText(String displayText) {
		// The text must be at most nine characters, one per digit view. Null or empty text hides
		// the layout until a later non-empty call.
		if (displayText != null && displayText.length() > 0) {
			setVisibility(VISIBLE);
			digits = displayText.toCharArray();
			updateDigits(displayText.length());
		} else {
			setVisibility(GONE);
		}
	}

	/**
	 * Characters fill the views in reverse. For "1234", view 0 shows '4' and view 3 shows '1'.
	 * Views from index count upward are hidden.
	 */
	private void updateDigits(int count) {
		for (int i = count; i < digitViews.length; i++) {
			digitViews[i].setVisibility(GONE);
		}
		for (int i = count - 1; i >= 0; i--) {
			digitViews[i].setVisibility(VISIBLE);
			// The char is joined to a String because a bare char would widen to int and be read by
			// setText(int) as a resource id.
			digitViews[i].setText("" + digits[count - i - 1]);
		}
		// Semi views follow the length: up to 3 characters shows none, 4 to 6 shows semi 0 only,
		// and 7 to 9 shows both. For example, "12345" shows five digits and semi 0. Above nine
		// characters none of these branches runs.
		if (count <= 3) {
			semiViews[0].setVisibility(GONE);
			semiViews[1].setVisibility(GONE);
		} else if (count > 3 && count <= 6) {
			semiViews[0].setVisibility(VISIBLE);
			semiViews[1].setVisibility(GONE);
		} else if (count > 6 && count <= 9) {
			semiViews[0].setVisibility(VISIBLE);
			semiViews[1].setVisibility(VISIBLE);
		}
	}

}
