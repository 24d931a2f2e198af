/*
 * Holds plain fields filled from a start-up response. Every tab flag starts false, so an instance
 * that was never filled reports all three tabs disabled.
 */
package com.bridetra.unrayo.event2.login;

/**
 * 启动时由服务端开关决定的标签可见性，以及贴吧名。
 */
public class TabVisibility {
	/**
	 * Only the second to fourth tabs have flags; no field covers a first tab.
	 */
	private boolean secondTabEnabled;
	private boolean thirdTabEnabled;
	private boolean fourthTabEnabled;
	/**
	 * Forum name carried alongside the flags, null until set.
	 */
	private String barName;

	public boolean isSecondTabEnabled() {
		return secondTabEnabled;
	}

	public void setSecondTabEnabled(boolean secondTabEnabled) {
		this.secondTabEnabled = secondTabEnabled;
	}

	public boolean isThirdTabEnabled() {
		return thirdTabEnabled;
	}

	public void setThirdTabEnabled(boolean thirdTabEnabled) {
		this.thirdTabEnabled = thirdTabEnabled;
	}

	public boolean isFourthTabEnabled() {
		return fourthTabEnabled;
	}

	public void setFourthTabEnabled(boolean fourthTabEnabled) {
		this.fourthTabEnabled = fourthTabEnabled;
	}

	public String getBarName() {
		return barName;
	}

	public void setBarName(String barName) {
		this.barName = barName;
	}
}
