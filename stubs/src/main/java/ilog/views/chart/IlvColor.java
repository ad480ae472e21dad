/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Colour helpers: the default series colours of a chart. */
public final class IlvColor {
	private static final List<Color> DEFAULTS = Collections.unmodifiableList(Arrays.asList(new Color(0x1f77b4), new Color(0xff7f0e),
			new Color(0x2ca02c), new Color(0xd62728), new Color(0x9467bd), new Color(0x8c564b), new Color(0xe377c2), new Color(0x7f7f7f),
			new Color(0xbcbd22), new Color(0x17becf)));

	private IlvColor() {
	}

	public static List<Color> getDefaultColors() {
		return DEFAULTS;
	}
}
