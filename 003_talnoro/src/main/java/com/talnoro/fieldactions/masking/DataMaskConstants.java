package com.talnoro.fieldactions.masking;

import javax.swing.ImageIcon;

import com.talnoro.utils.GeneralUtils;

/** What the data masking screens share. */
public final class DataMaskConstants {

	/** The icon of data masking. */
	public static final ImageIcon ICON = GeneralUtils.getIcon("com/talnoro/ghTester/images/dataMask.png"); //$NON-NLS-1$

	private DataMaskConstants() {
	}
}
