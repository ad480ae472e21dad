package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A group box whose title is a button, usually a check box that switches the group on. The
 * caller fills {@link #getContentPane()} and decides what the button does.
 */
public class ButtonTitledPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final AbstractButton m_button;
	private final JComponent m_contentPane;

	public ButtonTitledPanel(AbstractButton button) {
		this(button, new JPanel());
	}

	public ButtonTitledPanel(AbstractButton button, JComponent contentPane) {
		super(new BorderLayout());
		m_button = button;
		m_contentPane = contentPane;
		JPanel title = new JPanel(new BorderLayout());
		title.add(button, BorderLayout.WEST);
		add(title, BorderLayout.NORTH);
		contentPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(2, 4, 4, 4)));
		add(contentPane, BorderLayout.CENTER);
	}

	/**
	 * Enables or disables the panel's content, and the title button with it.
	 */
	public static void setEnabled(ButtonTitledPanel panel, boolean enabled) {
		panel.m_button.setEnabled(enabled);
		GeneralGUIUtils.setEnabled(panel.m_contentPane, enabled);
	}

	public AbstractButton getButton() {
		return m_button;
	}

	public JComponent getContentPane() {
		return m_contentPane;
	}
}
