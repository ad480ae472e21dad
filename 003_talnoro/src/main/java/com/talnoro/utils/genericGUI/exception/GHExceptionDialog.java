package com.talnoro.utils.genericGUI.exception;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

/**
 * Tells the user about an error: a message, details that can be opened (the stack trace, or a
 * detailed message), an optional question and the buttons that answer it.
 */
public class GHExceptionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** The answers the dialog can offer; its buttons are in the order given. */
	public enum Option {
		OK("OptionPane.okButtonText"), YES("OptionPane.yesButtonText"), NO("OptionPane.noButtonText"), CANCEL("OptionPane.cancelButtonText");

		private final String m_uiKey;

		private Option(String uiKey) {
			m_uiKey = uiKey;
		}

		String getText() {
			String text = UIManager.getString(m_uiKey);
			return text == null ? name() : text;
		}
	}

	/**
	 * Collects what the dialog shows. {@link #build()} shows it.
	 */
	public static class Builder {
		private Throwable m_throwable;
		private String m_message;
		private String m_title;
		private String m_detailedMessage;
		private boolean m_detailsLineWrapped;
		private Component m_parent;
		private String m_optionQuestion;
		private Option[] m_options = { Option.OK };
		private boolean m_info;

		public Builder(Throwable throwable) {
			this(throwable, null);
		}

		public Builder(String message) {
			this(null, message);
		}

		public Builder(Throwable throwable, String message) {
			m_throwable = throwable;
			m_message = message;
		}

		public Builder parent(Component parent) {
			m_parent = parent;
			return this;
		}

		public Builder title(String title) {
			m_title = title;
			return this;
		}

		public Builder message(String message) {
			m_message = message;
			return this;
		}

		/**
		 * Shown as the details in place of the stack trace.
		 */
		public Builder detailedMessage(String detailedMessage) {
			m_detailedMessage = detailedMessage;
			return this;
		}

		/**
		 * The throwable whose stack trace is shown as the details.
		 */
		public Builder detailedMessage(Throwable throwable) {
			m_throwable = throwable;
			return this;
		}

		public Builder detailsLineWrapped(boolean wrapped) {
			m_detailsLineWrapped = wrapped;
			return this;
		}

		/**
		 * Shows the dialog as information rather than as an error.
		 */
		public Builder info() {
			m_info = true;
			return this;
		}

		public Builder optionQuestion(String question) {
			m_optionQuestion = question;
			return this;
		}

		public Builder options(Option... options) {
			m_options = options.length == 0 ? new Option[] { Option.OK } : options;
			return this;
		}

		/**
		 * Shows the dialog, on the event thread, and waits for it to close.
		 * @return the closed dialog, whose {@link GHExceptionDialog#getSelectedOption()} is the answer.
		 */
		public GHExceptionDialog build() {
			final GHExceptionDialog[] dialog = new GHExceptionDialog[1];
			GeneralGUIUtils.executeInDispatchThreadAndWait(new Runnable() {
				public void run() {
					dialog[0] = new GHExceptionDialog(Builder.this);
					dialog[0].setVisible(true);
				}
			});
			return dialog[0];
		}

		String getMessage() {
			if (m_message != null) {
				return m_message;
			}
			if (m_throwable != null) {
				return m_throwable.getLocalizedMessage() != null ? m_throwable.getLocalizedMessage() : m_throwable.getClass().getName();
			}
			return "";
		}

		String getDetails() {
			if (m_detailedMessage != null) {
				return m_detailedMessage;
			}
			if (m_throwable != null) {
				StringWriter w = new StringWriter();
				m_throwable.printStackTrace(new PrintWriter(w));
				return w.toString();
			}
			return null;
		}
	}

	private Option m_selected;

	/**
	 * Shows the dialog the builder describes and waits for the answer.
	 * @return the option chosen, or null when the dialog was closed without one.
	 */
	public static Option showDialog(Builder builder) {
		GHExceptionDialog dialog = builder.build();
		return dialog == null ? null : dialog.getSelectedOption();
	}

	protected GHExceptionDialog(Builder b) {
		super(GeneralGUIUtils.getWindowForParent(b.m_parent), b.m_title == null ? UIManager.getString("OptionPane.messageDialogTitle") : b.m_title,
				ModalityType.APPLICATION_MODAL);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel icon = new JLabel(UIManager.getIcon(b.m_info ? "OptionPane.informationIcon" : "OptionPane.errorIcon"));
		icon.setVerticalAlignment(JLabel.TOP);
		content.add(icon, BorderLayout.WEST);
		JTextArea message = new JTextArea(b.getMessage());
		message.setEditable(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		message.setOpaque(false);
		message.setColumns(50);
		content.add(message, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		String details = b.getDetails();
		final JScrollPane detailsPane;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		if (details != null) {
			JTextArea detailsArea = new JTextArea(details);
			detailsArea.setEditable(false);
			detailsArea.setLineWrap(b.m_detailsLineWrapped);
			detailsArea.setWrapStyleWord(b.m_detailsLineWrapped);
			detailsArea.setCaretPosition(0);
			detailsPane = new JScrollPane(detailsArea);
			detailsPane.setPreferredSize(new Dimension(600, 250));
			detailsPane.setVisible(false);
			south.add(detailsPane, BorderLayout.CENTER);
			final JToggleButton showDetails = new JToggleButton("Details >>");
			showDetails.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					detailsPane.setVisible(showDetails.isSelected());
					pack();
				}
			});
			JPanel left = new JPanel(new FlowLayout(FlowLayout.LEADING));
			left.add(showDetails);
			JPanel bar = new JPanel(new BorderLayout());
			bar.add(left, BorderLayout.WEST);
			bar.add(buttons, BorderLayout.EAST);
			south.add(bar, BorderLayout.SOUTH);
		} else {
			south.add(buttons, BorderLayout.SOUTH);
		}
		if (b.m_optionQuestion != null) {
			south.add(new JLabel(b.m_optionQuestion), BorderLayout.NORTH);
		}
		JButton first = null;
		for (final Option option : b.m_options) {
			JButton button = new JButton(option.getText());
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_selected = option;
					dispose();
				}
			});
			buttons.add(button);
			if (first == null) {
				first = button;
			}
		}
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(first);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		GeneralGUIUtils.centreOnParent(this, b.m_parent);
	}

	/**
	 * @return the option the user chose, or null when the dialog was closed without one.
	 */
	public Option getSelectedOption() {
		return m_selected;
	}
}
