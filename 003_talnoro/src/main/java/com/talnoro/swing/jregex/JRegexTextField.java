package com.talnoro.swing.jregex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A text field holding a regular expression, with a button that opens it in a
 * {@link JRegexEditor} against a sample; confirming the editor writes the regex back to the field.
 */
public class JRegexTextField extends JPanel {

	private static final long serialVersionUID = 1L;

	public JRegexTextField(final JTextComponent field, final JRegexEditor editor) {
		super(new BorderLayout(2, 0));
		add(field, BorderLayout.CENTER);
		final JButton edit = new JButton("..."); //$NON-NLS-1$
		edit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				editor.setRegex(field.getText());
				if (JOptionPane.showConfirmDialog(JRegexTextField.this, editor, null, JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
					field.setText(editor.getRegex());
				}
			}
		});
		add(edit, BorderLayout.EAST);
	}
}
