/*
 * Slides its content by animating the whole layout's translationX, so the handle and content move
 * together. onFinishInflate finds both children and wires the tap. slide builds an ObjectAnimator,
 * and its end listener commits the open state, hides the content after a close and tells the
 * PanelListener. The sliding flag blocks taps while an animation runs.
 */
package com.bridetra.unrayo.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.bridetra.unrayo.animation.PanelAnimation;
import com.bridetra.unrayo.util.ResourceUtil;

/**
 * A drawer hanging on a screen edge: a handle (the child with id panelHandle) and one content
 * child. Tapping the handle slides the content out or back. The content's side of the handle
 * tells the edge: content first means the left edge, content last the right edge.
 */
public class Panel extends LinearLayout {

	/**
	 * Told once a slide has finished.
	 */
	public interface PanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	/**
	 * Length of each slide, in milliseconds.
	 */
	private static final int DURATION = 300;

	private View handle;
	private View content;
	private boolean leftEdge;
	private boolean open;
	private boolean sliding;
	private PanelListener listener;
	private Interpolator interpolator;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(ResourceUtil.getId(getContext(), "panelHandle"));
		// Every child that is not the handle becomes the content; if there are several, the last
		// one wins.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != handle) {
				content = getChildAt(i);
			}
		}
		// Only positions are compared: handle at index 1 and content at index 0 gives the left
		// edge.
		leftEdge = indexOfChild(content) < indexOfChild(handle);
		// The panel starts closed, with the content taking no space.
		content.setVisibility(GONE);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sliding) {
					slide(!open);
				}
			}
		});
	}

	public void setListener(PanelListener listener) {
		this.listener = listener;
	}

	/**
	 * The easing of the slide.
	 */
	public void setAnimation(PanelAnimation animation) {
		this.interpolator = animation;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Slides the content out (opening) or back (closing). The panel starts or ends shifted by the
	 * content's width toward its edge, so the handle moves with the content.
	 */
	private void slide(final boolean opening) {
		// A fixed layout width is used when set; match_parent and wrap_content are negative, so
		// the content is measured unconstrained instead. For example, a 200 px content on the left
		// edge opens from -200 to 0.
		int width = content.getLayoutParams().width;
		if (width <= 0) {
			content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = content.getMeasuredWidth();
		}
		float hidden = leftEdge ? -width : width;
		if (opening) {
			// Made visible before the slide starts so it is drawn while moving in.
			content.setVisibility(VISIBLE);
		}
		// Opening runs from hidden to 0, and closing runs from 0 to hidden.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX",
				opening ? hidden : 0f, opening ? 0f : hidden);
		animator.setDuration(DURATION);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				sliding = false;
				// open changes only when the slide ends, so isOpen reports the old state while it
				// runs.
				open = opening;
				if (!opening) {
					content.setVisibility(GONE);
					// Reset after hiding the content so the closed handle rests at its laid-out
					// place.
					setTranslationX(0f);
				}
				if (listener != null) {
					if (opening) {
						listener.onPanelOpened(Panel.this);
					} else {
						listener.onPanelClosed(Panel.this);
					}
				}
			}
		});
		// Set before start so that taps are ignored until onAnimationEnd clears it.
		sliding = true;
		animator.start();
	}
}
