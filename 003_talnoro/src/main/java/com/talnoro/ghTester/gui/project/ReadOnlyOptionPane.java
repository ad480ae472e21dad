package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.eclipse.core.resources.IResource;

/**
 * Displays information about read only resources and enables them to be made
 * writable or the operation cancelled.
 */
public class ReadOnlyOptionPane {

	/**
	 * Return type when the resource is made to be writable.
	 */
	public static final int MAKE_WRITABLE = 0;

	/**
	 * Return type when the operation is cancelled.
	 */
	public static final int CANCEL = 1;

	/**
	 * Assigned by showDialog before the inner dialog is built, because X_buildGUI reads it to show
	 * the resource path.
	 */
	private IResource m_resource;

	/**
	 * 
	 * @param parent
	 *            The parent component of the dialog.
	 * @param resource
	 *            The resource to display information about in the dialog.
	 * @param action
	 *            A description of the action that was performed to cause the
	 *            resource to be modified or <code>null</code> for nothing.
	 * @return Either {@link #MAKE_WRITABLE} or {@link #CANCEL}
	 */
	public int showDialog(Component parent, IResource resource, String action) {

		// Must come before the dialog is constructed, since the constructor builds the message
		// text from this field.
		m_resource = resource;

		ReadOnlyOptionDialog dialog = new ReadOnlyOptionDialog(parent, action);
		// Because the dialog is modal, setVisible(true) blocks until a button disposes it, so
		// getOption then holds the user's choice.
		dialog.setModal(true);
		dialog.setTitle(GHMessages.ReadOnlyOptionPane_readOnly);
		dialog.pack();
		// Adds 20 pixels to the packed height; a packed height of 180 becomes 200.
		dialog.setSize(dialog.getWidth(), dialog.getHeight() + 20);
		GeneralGUIUtils.centreOnParent(dialog,GeneralGUIUtils.getWindowForParent(parent));
		dialog.setResizable(false);
		dialog.setVisible(true);

		return dialog.getOption();
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Dialog for querying if a file should be made to be writable.
	 */
	private class ReadOnlyOptionDialog extends JDialog {

		/**
		 * Defaults to CANCEL, so closing the window without pressing either button reports CANCEL.
		 */
		private int m_option = CANCEL;

		private final JButton m_jbOK = new JButton(
				GHMessages.ReadOnlyOptionPane_ok);
		private final JButton m_jbCancel = new JButton(
				GHMessages.ReadOnlyOptionPane_cancel);

		/**
		 * Constructor.
		 * 
		 * @param parent
		 *            The parent component for the dialog.
		 * @param action
		 *            The action that has or will make the file writeable.
		 */
		public ReadOnlyOptionDialog(Component parent, String action) {
			// The dialog is owned by the window containing the parent component.
			super(GeneralGUIUtils.getWindowForParent(parent));
			X_buildGUI(action);
			X_setActions();
		}

		/**
		 * Get the option that was selected by the user.
		 * 
		 * @return Either {@link ReadOnlyOptionPane#MAKE_WRITABLE} or
		 *         {@link ReadOnlyOptionPane#CANCEL}
		 */
		public int getOption() {
			return m_option;
		}

		/**
		 * Set up the action listeners for the OK and cancel buttons.
		 */
		private void X_setActions() {

			m_jbOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Set before dispose so the value is in place when the blocked showDialog call
					// resumes.
					m_option = MAKE_WRITABLE;
					dispose();
				}
			});

			m_jbCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					m_option = CANCEL;
					dispose();
				}
			});

		}

		/**
		 * Build the GUI elements.
		 * 
		 * @param action The description of the action, or <code>null</code>.
		 */
		private void X_buildGUI(String action) {

			JPanel main = new JPanel(new BorderLayout());
			main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			JPanel msg = new JPanel(new BorderLayout());
			msg.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));

			JTextArea jta = new JTextArea();
			jta.setEditable(false);
			// Matches the panel background so the read-only text reads as a message rather than an
			// input field.
			jta.setBackground(msg.getBackground());
			jta.setBorder(null);
			jta.setLineWrap(true);
			jta.setWrapStyleWord(true);
			// Columns and rows set the preferred size that pack() uses; wrapping keeps long paths
			// within 40 columns.
			jta.setColumns(40);
			jta.setRows(6);

			// The project-relative path is passed as the first format argument.
			String text = MessageFormat.format(
					GHMessages.ReadOnlyOptionPane_theResourceReadOnly, 
					m_resource.getProjectRelativePath().toString());
			if (action != null) {
				// With action "Saving", the text becomes "Saving. ", a blank line, then the
				// read-only message.
				text = action + ". \n\n" + text; //$NON-NLS-1$
			}
			jta.setText(text);
			msg.add(jta, BorderLayout.CENTER);

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
			buttons.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
			buttons.add(m_jbOK);
			buttons.add(m_jbCancel);

			main.add(msg, BorderLayout.NORTH);
			main.add(buttons, BorderLayout.SOUTH);

			getContentPane().add(main, BorderLayout.CENTER);
		}
	}

}
