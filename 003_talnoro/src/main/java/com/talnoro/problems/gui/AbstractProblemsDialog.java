package com.talnoro.problems.gui;

import com.talnoro.problems.ProblemsModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A modal dialog that shows a message over a list of problems; double-clicking a problem goes to
 * its source where the factory offers a way. Subclasses call buildDialog once they are set up.
 */
public abstract class AbstractProblemsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final String m_message;
	private final ProblemsModel m_model;
	private final GoToProblemActionFactory m_goTo;
	private final int m_messageType;

	/** @param messageType a JOptionPane message type, for the icon beside the message */
	protected AbstractProblemsDialog(final Window parent, final String title, final String message, final ProblemsModel model, final GoToProblemActionFactory goTo,
			final int messageType) {
		super(parent, title, ModalityType.APPLICATION_MODAL);
		m_message = message;
		m_model = model;
		m_goTo = goTo;
		m_messageType = messageType;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** @return the panel that lists the problems */
	public AbstractProblemsPanel getProblemsPanel() {
		return new ProblemsPanel();
	}

	protected void buildDialog() {
		final JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JLabel(m_message, icon(), JLabel.LEADING), BorderLayout.NORTH);
		final AbstractProblemsPanel panel = getProblemsPanel();
		panel.setProblemsModel(m_model);
		panel.setGoToProblemActionFactory(m_goTo);
		content.add(panel, BorderLayout.CENTER);
		final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText")); //$NON-NLS-1$
		ok.addActionListener(e -> dispose());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private Icon icon() {
		switch (m_messageType) {
		case JOptionPane.ERROR_MESSAGE:
			return UIManager.getIcon("OptionPane.errorIcon"); //$NON-NLS-1$
		case JOptionPane.INFORMATION_MESSAGE:
			return UIManager.getIcon("OptionPane.informationIcon"); //$NON-NLS-1$
		case JOptionPane.WARNING_MESSAGE:
			return UIManager.getIcon("OptionPane.warningIcon"); //$NON-NLS-1$
		default:
			return null;
		}
	}
}
