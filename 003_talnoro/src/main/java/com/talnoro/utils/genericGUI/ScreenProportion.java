package com.talnoro.utils.genericGUI;

/**
 * A share of the screen's width or height, used to size windows relative to the screen they open on.
 */
public enum ScreenProportion {
	QUARTER(0.25), THIRD(1.0 / 3), HALF(0.5), THREE_QUARTERS(0.75);

	private final double m_fraction;

	private ScreenProportion(double fraction) {
		m_fraction = fraction;
	}

	public double getFraction() {
		return m_fraction;
	}

	/**
	 * @return this share of the given length in pixels.
	 */
	public int of(int length) {
		return (int) Math.round(length * m_fraction);
	}
}
