package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A modal question with a check box that, when ticked, changes a preference so the question need
 * not be asked again. The preference is changed when the user answers with the box ticked, unless
 * the answer is {@link CommonUserOption#CANCEL}. Closing the window answers with the last option.
 */
public class PreferenceUpdatingDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** An answer; its text is its toString. */
	public interface UserOption {
	}

	/** The preference that the check box sets. */
	public interface PreferenceUpdater {
		void update();

		/** @return the check box's text. */
		String getMessage();

		String getToolTip();
	}

	private UserOption m_response;

	/**
	 * @param message text, or a component to show.
	 */
	public PreferenceUpdatingDialog(Component parent, Object message, final PreferenceUpdater updater, UserOption[] options) {
		super(GeneralGUIUtils.getWindowForParent(parent), UIManager.getString("OptionPane.titleText"), ModalityType.APPLICATION_MODAL);
		m_response = options[options.length - 1];
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(UIManager.getIcon("OptionPane.questionIcon")), BorderLayout.WEST);
		content.add(message instanceof Component ? (Component) message : new JLabel(X_html(String.valueOf(message))), BorderLayout.CENTER);
		final JCheckBox remember = new JCheckBox(updater.getMessage());
		remember.setToolTipText(updater.getToolTip());
		JPanel south = new JPanel(new BorderLayout());
		south.add(remember, BorderLayout.NORTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		for (final UserOption option : options) {
			JButton button = new JButton(option.toString());
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_response = option;
					if (remember.isSelected() && option != CommonUserOption.CANCEL) {
						updater.update();
					}
					dispose();
				}
			});
			buttons.add(button);
			if (getRootPane().getDefaultButton() == null) {
				getRootPane().setDefaultButton(button);
			}
		}
		south.add(buttons, BorderLayout.SOUTH);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		GeneralGUIUtils.centreOnParent(this, parent);
	}

	private static String X_html(String text) {
		return text.regionMatches(true, 0, "<html>", 0, 6) ? text : "<html>" + GeneralGUIUtils.escapeHTMLChars(text).replace("\n", "<br>") + "</html>";
	}

	/**
	 * @return the option chosen; the last option when the window was closed.
	 */
	public UserOption getUserResponse() {
		return m_response;
	}
}
