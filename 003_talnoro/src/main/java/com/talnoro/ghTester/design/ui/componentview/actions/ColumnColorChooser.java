package com.talnoro.ghTester.design.ui.componentview.actions;

import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * This class provides cyclic access to a number of possible colours
 * for cells of a spreadsheet.
 * 
 */
public class ColumnColorChooser {
	/**
	 * Ten colour indices, handed out in this order and then repeated.
	 */
	private static int[] s_colours = new int[] {
		IndexedColors.LIGHT_BLUE.getIndex(),
		IndexedColors.LIGHT_GREEN.getIndex(),
		IndexedColors.INDIGO.getIndex(),
		IndexedColors.LIGHT_ORANGE.getIndex(),
		IndexedColors.ROSE.getIndex(),
		IndexedColors.TAN.getIndex(),
		IndexedColors.VIOLET.getIndex(),
		IndexedColors.AQUA.getIndex(),
		IndexedColors.TEAL.getIndex(),
		IndexedColors.RED.getIndex()
	};
	
	/**
	 * Create a new column colour chooser. Make sure that you reuse
	 * this chooser so that colours are distributed in a nice 
	 * pattern. 
	 * 
	 * @return The new chooser.
	 */
	public static ColumnColorChooser createChooser() {
		return new ColumnColorChooser();
	}
	
	private ColumnColorChooser() {
	}

	/**
	 * The index wraps lazily. After the tenth call it holds 10, and the eleventh call resets it
	 * and returns LIGHT_BLUE again.
	 */
	public int m_nextColourIndex = 0;
	/**
	 * Get the next colour. The colours should cycle around after
	 * all are exhausted.
	 * 
	 * @return The next colour to be used.
	 */
	public int getNextColour() {
		if (m_nextColourIndex == s_colours.length) {
			m_nextColourIndex = 0;
		}
		return s_colours[m_nextColourIndex++];
	}
	
	public short getNextColourAsShort() {
		// IndexedColors indices are shorts, so this narrowing gives back the original value.
		return (short) getNextColour();
	}
}
