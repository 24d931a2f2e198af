/*
 * Holds the Direction enum that PanelAnimation switches on to pick its easing curve.
 */
package com.bridetra.unrayo.animation;

/**
 * Kinds of the panel's slide.
 */
public class PanelTypes {

	/**
	 * Where the slide eases: at its start (IN), at its end (OUT), or at both.
	 */
	public enum Direction {
		IN, OUT, INOUT
	}
}
