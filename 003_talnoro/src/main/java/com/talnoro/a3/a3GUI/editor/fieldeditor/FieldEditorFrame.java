/*
 * Wraps a field editor in a dialog owned by the window that has focus, titled with the node's
 * name. The node is handed to the editor before its component is placed. In read-only mode every
 * component inside the editor is disabled and no Cancel button is added. okPressed tells the
 * caller afterwards whether OK closed the dialog; Cancel and the window's close box leave it
 * false.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;

/**
 * A window with a field editor over one node and OK and Cancel. OK writes the editor's values to
 * the node and closes; a read-only frame only shows the node, and OK just closes it.
 */
public class FieldEditorFrame extends JDialog {

	private static final long serialVersionUID = 1L;

	private final FieldEditor<MessageFieldNode> m_editor;
	private final TagDataStore m_tagDataStore;
	private final MessageFieldNodeSettings m_settings;
	private final boolean m_readOnly;
	private boolean m_okPressed;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public FieldEditorFrame(FieldEditor editor, TagDataStore tagDataStore, MessageFieldNode node, boolean readOnly,
			MessageFieldNodeSettings settings) {
		// The node must be non-null because its name is read for the title; when no window is
		// active the dialog has no owner.
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), node.getName());
		m_editor = editor;
		m_tagDataStore = tagDataStore;
		m_settings = settings;
		m_readOnly = readOnly;
		// Closing with the window's own button only disposes: neither stopEditing nor
		// cancelEditing runs, so the node keeps its stored values.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The node is set before getComponent, so the widgets already show it when the panel is
		// placed.
		m_editor.setMessageFieldNode(node);
		if (readOnly) {
			// Disables the editor's component tree as it stands now, child by child.
			X_setEnabled(m_editor.getComponent(), false);
		}
		final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A read-only frame closes without writing to the node. A false return from
				// stopEditing keeps the dialog open with the user's input.
				if (m_readOnly || m_editor.stopEditing()) {
					m_okPressed = true;
					dispose();
				}
			}
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		if (!readOnly) {
			final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_editor.cancelEditing();
					dispose();
				}
			});
			buttons.add(cancel);
		}
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
		final JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(m_editor.getComponent(), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private static void X_setEnabled(java.awt.Component c, boolean enabled) {
		c.setEnabled(enabled);
		// Containers are walked recursively, so nested fields are disabled too.
		if (c instanceof java.awt.Container) {
			for (final java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				X_setEnabled(child, enabled);
			}
		}
	}

	/**
	 * @return whether the frame was closed by OK
	 */
	public boolean okPressed() {
		return m_okPressed;
	}

	public boolean isReadOnly() {
		return m_readOnly;
	}

	public FieldEditor<MessageFieldNode> getFieldEditor() {
		return m_editor;
	}

	public MessageFieldNode getMessageFieldNode() {
		return m_editor.getMessageFieldNode();
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return m_settings;
	}
}
