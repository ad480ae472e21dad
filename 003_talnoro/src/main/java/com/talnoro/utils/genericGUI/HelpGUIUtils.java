package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Opens the product's help. The help content is not part of this program: it is found at the
 * address of the system property {@value #HELP_URL_PROPERTY}; without it the user is told that no
 * help is installed.
 */
public final class HelpGUIUtils {

	public static final String HELP_URL_PROPERTY = "ghTester.help.url";
	private static final String HELP_KEY = "help";

	private HelpGUIUtils() {
	}

	public static void launchHelp() {
		Component parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		String url = System.getProperty(HELP_URL_PROPERTY);
		if (url != null && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(URI.create(url));
				return;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(parent, e.getMessage(), UIManager.getString("OptionPane.messageDialogTitle"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		JOptionPane.showMessageDialog(parent, "No help is installed (set " + HELP_URL_PROPERTY + ").");
	}

	/**
	 * @return a Help button for the window of the root pane; F1 in that window does the same.
	 */
	public static JButton createHelpButton(JRootPane rootPane) {
		JButton button = new JButton(UIManager.getString("OptionPane.helpButtonText") == null ? "Help"
				: UIManager.getString("OptionPane.helpButtonText"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launchHelp();
			}
		});
		if (rootPane != null) {
			registerHelpKey(rootPane);
		}
		return button;
	}

	/**
	 * Binds F1 within the component's window to {@link #launchHelp()}.
	 */
	public static void registerHelpKey(JComponent component) {
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), HELP_KEY);
		component.getActionMap().put(HELP_KEY, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				launchHelp();
			}
		});
	}
}
