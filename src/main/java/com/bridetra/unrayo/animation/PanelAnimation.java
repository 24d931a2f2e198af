/*
 * Maps slide progress t, from 0 to 1, to eased progress using a curve picked by the direction
 * given at construction; every curve gives 0 at 0 and 1 at 1.
 */
package com.bridetra.unrayo.animation;

import android.view.animation.Interpolator;

/**
 * The easing of the panel's slide (quadratic).
 */
public class PanelAnimation implements Interpolator {

	private final PanelTypes.Direction direction;

	public PanelAnimation(PanelTypes.Direction direction) {
		this.direction = direction;
	}

	@Override
	public float getInterpolation(float t) {
		switch (direction) {
			case IN:
				return t * t;
			case OUT:
				return 1 - (1 - t) * (1 - t);
			default:
				// INOUT joins its two halves at t = 0.5, where each gives 0.5; t = 0.25 gives
				// 0.125.
				return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
		}
	}
}
