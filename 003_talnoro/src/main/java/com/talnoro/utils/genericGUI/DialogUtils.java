/*
 * Assigns mnemonics in two passes over the component tree. The first pass gathers the characters
 * that buttons already hold; the second gives each button without one the first free letter or
 * digit of its text, in tree order.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;

/**
 * Small helpers for dialogs.
 */
public final class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * Gives each button of the dialog that has none a mnemonic: the first letter of its text not
	 * already used by another button.
	 */
	public static void addMnemonics(Container dialog) {
		// The set is shared by both passes and holds upper-case characters, so 's' and 'S' count
		// as one mnemonic.
		Set<Character> used = new HashSet<Character>();
		X_collectUsed(dialog, used);
		X_assign(dialog, used);
	}

	private static void X_collectUsed(Component c, Set<Character> used) {
		if (c instanceof AbstractButton && ((AbstractButton) c).getMnemonic() != 0) {
			used.add(Character.toUpperCase((char) ((AbstractButton) c).getMnemonic()));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				X_collectUsed(child, used);
			}
		}
	}

	private static void X_assign(Component c, Set<Character> used) {
		if (c instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) c;
			String text = b.getText();
			// Buttons that already have a mnemonic, or have no text, are left as they are.
			if (b.getMnemonic() == 0 && text != null) {
				for (char ch : text.toCharArray()) {
					char upper = Character.toUpperCase(ch);
					// Only ASCII letters and digits qualify. used.add is false for a taken
					// character, so the loop moves on: with S taken, "Save" gets A.
					if (Character.isLetterOrDigit(ch) && upper < 128 && used.add(upper)) {
						b.setMnemonic(upper);
						break;
					}
				}
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				X_assign(child, used);
			}
		}
	}
}
