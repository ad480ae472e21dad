/*
 * Shows a message tree in a scroll pane with OK and Cancel buttons. OK first commits any open cell
 * edit, and only if that succeeds marks the dialog as not cancelled and disposes it. Cancel and
 * the window's close box leave the cancelled flag set. The caller reads wasCancelled after the
 * dialog closes. The tag store and authentication manager are only held and handed back through
 * getters.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagDataStore;

/**
 * A dialog over a message tree of properties, with OK and Cancel. The tree edits the properties
 * in place; the caller keeps them only when {@link #wasCancelled()} is false.
 */
public class PropertiesDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final MessageTree m_tree;
	private final MessageFieldNode m_properties;
	private final TagDataStore m_tagDataStore;
	private final AuthenticationManager m_authenticationManager;
	/**
	 * Starts true, so every way of closing other than a successful OK reads as cancelled.
	 */
	private boolean m_cancelled = true;

	public PropertiesDialog(MessageTree tree, MessageFieldNode properties, TagDataStore tagDataStore, AuthenticationManager authenticationManager) {
		// The owner is the window that holds the tree, if there is one, and the title is the
		// properties node's name.
		super(SwingUtilities.getWindowAncestor(tree), properties.getName());
		m_tree = tree;
		m_properties = properties;
		m_tagDataStore = tagDataStore;
		m_authenticationManager = authenticationManager;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no open editor, or when the editor accepts its value, the dialog closes. If
				// stopCellEditing refuses the value, the dialog stays open and the flag stays
				// true.
				if (m_tree.getCellEditor() == null || m_tree.getCellEditor().stopCellEditing()) {
					m_cancelled = false;
					dispose();
				}
			}
		});
		final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing by the close box drops any edit in progress, so an unfinished value is
				// not written into the properties.
				if (m_tree.getCellEditor() != null) {
					m_tree.getCellEditor().cancelCellEditing();
				}
			}
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		final JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(new JScrollPane(tree), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(ok);
	}

	/**
	 * @return true unless the dialog was closed by OK
	 */
	public boolean wasCancelled() {
		return m_cancelled;
	}

	public MessageFieldNode getProperties() {
		return m_properties;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public AuthenticationManager getAuthenticationManager() {
		return m_authenticationManager;
	}
}
