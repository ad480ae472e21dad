/*
 * Stand-in for the JDK's Windows look and feel, which JDKs for other systems do not hold: the
 * served jide-oss library's StyledLabel asks, as it paints, whether the current look and feel is
 * this one, and cannot paint without the class.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

/** The Windows look and feel, which no look and feel of this machine is. */
public abstract class WindowsLookAndFeel extends BasicLookAndFeel {
	private static final long serialVersionUID = 1L;

	/** Whether mnemonics stay hidden until Alt is pressed, which only the Windows look and feel tells. */
	public static boolean isMnemonicHidden() {
		throw new UnsupportedOperationException("The Windows look and feel is not on this machine");
	}
}
