package com.talnoro.utils.genericGUI;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The platform's shortcut modifier: Command on a Mac, Control elsewhere. Decided from the OS name
 * so that it also works without a display.
 */
public final class KeyUtils {

	private static final boolean MAC = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

	private KeyUtils() {
	}

	/**
	 * @return the shortcut modifier as an old-style mask (CTRL_MASK or META_MASK).
	 */
	@SuppressWarnings("deprecation")
	public static int getPortableControlMask() {
		return MAC ? InputEvent.META_MASK : InputEvent.CTRL_MASK;
	}

	/**
	 * @return the shortcut modifier as an extended mask (CTRL_DOWN_MASK or META_DOWN_MASK).
	 */
	public static int getPortableControlDownMask() {
		return MAC ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
	}

	public static boolean isPortableControlDown(InputEvent e) {
		return (e.getModifiersEx() & getPortableControlDownMask()) != 0;
	}

	/**
	 * @return the name of the shortcut modifier key, as shown in menus.
	 */
	public static String getPortableControlText() {
		return InputEvent.getModifiersExText(getPortableControlDownMask());
	}

	/**
	 * @return the key stroke as shown in menus, such as "Ctrl+Shift+C"; empty for null.
	 */
	public static String getAcceleratorString(KeyStroke keyStroke) {
		if (keyStroke == null) {
			return "";
		}
		String modifiers = InputEvent.getModifiersExText(X_toExtended(keyStroke.getModifiers()));
		String key = keyStroke.getKeyCode() == KeyEvent.VK_UNDEFINED ? String.valueOf(keyStroke.getKeyChar())
				: KeyEvent.getKeyText(keyStroke.getKeyCode());
		return modifiers.isEmpty() ? key : modifiers + "+" + key;
	}

	@SuppressWarnings("deprecation")
	private static int X_toExtended(int modifiers) {
		int ex = modifiers & ~0x3f;
		if ((modifiers & InputEvent.SHIFT_MASK) != 0) ex |= InputEvent.SHIFT_DOWN_MASK;
		if ((modifiers & InputEvent.CTRL_MASK) != 0) ex |= InputEvent.CTRL_DOWN_MASK;
		if ((modifiers & InputEvent.META_MASK) != 0) ex |= InputEvent.META_DOWN_MASK;
		if ((modifiers & InputEvent.ALT_MASK) != 0) ex |= InputEvent.ALT_DOWN_MASK;
		if ((modifiers & InputEvent.ALT_GRAPH_MASK) != 0) ex |= InputEvent.ALT_GRAPH_DOWN_MASK;
		return ex;
	}
}
