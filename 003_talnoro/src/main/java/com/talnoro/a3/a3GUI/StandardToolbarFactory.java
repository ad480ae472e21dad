/*
 * Builds the message editor's toolbar buttons. The left side has expand all and collapse all, plus
 * a next-match button when a predicate is given. The right side has a toggle that switches the
 * editor to show all columns. Each private Button creates its Swing button once, runs its action
 * on the context's tree when clicked, then fires a property change named after itself.
 * initialiseContext restores the saved toolbar state and saves it again after each toggle click.
 * selectNextMatchingNode walks every node, not only visible rows, so it can open collapsed
 * branches to reach a match.
 */
package com.talnoro.a3.a3GUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.tree.TreePath;

import com.google.common.base.Predicate;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbar;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.user.ConfigurationStore;

/**
 * The usual message editor toolbar: expand all, collapse all and, with a cycling predicate, a
 * button that selects the next field the predicate accepts; on the right a toggle that shows every
 * column. The toggles' state is kept in the user's configuration.
 */
public class StandardToolbarFactory extends MessageEditorToolbarFactory {

	/** The configuration entry that keeps the toolbar's state. */
	public static final String STATE_KEY = "MessageEditorToolbar.state";

	private final ConfigurationStore m_userConfiguration;
	private final Predicate<MessageFieldNode> m_nodeCyclingPredicate;

	public StandardToolbarFactory(ConfigurationStore userConfiguration, Predicate<MessageFieldNode> nodeCyclingPredicate) {
		m_userConfiguration = userConfiguration;
		m_nodeCyclingPredicate = nodeCyclingPredicate;
	}

	@Override
	protected List<MessageEditorToolbarButton> createLeftToolbarButtons(MessageEditorPanel editor) {
		final List<MessageEditorToolbarButton> buttons = new ArrayList<MessageEditorToolbarButton>();
		buttons.add(new Button("expandAll", "Expand all") {
			@Override
			void run(MessageTree tree) {
				tree.expandAll(true);
			}
		});
		buttons.add(new Button("collapseAll", "Collapse all") {
			@Override
			void run(MessageTree tree) {
				tree.expandAll(false);
			}
		});
		// With no predicate the next-field button is left out entirely.
		if (m_nodeCyclingPredicate != null) {
			buttons.add(new Button("nextField", "Next field") {
				@Override
				void run(MessageTree tree) {
					selectNextMatchingNode(tree, m_nodeCyclingPredicate);
				}
			});
		}
		return buttons;
	}

	@Override
	protected List<MessageEditorToolbarButton> createRightToolbarButtons(final MessageEditorPanel editor) {
		final List<MessageEditorToolbarButton> buttons = new ArrayList<MessageEditorToolbarButton>();
		buttons.add(new Button("showAllColumns", "Show all columns") {
			@Override
			AbstractButton createButton() {
				return new JToggleButton();
			}

			@Override
			void run(MessageTree tree) {
				// The toggle's new selected state is read after the click. getButton is set by
				// then, because getComponent created the button before it could be clicked.
				editor.setShowAllColumns(getButton().isSelected());
			}
		});
		return buttons;
	}

	/**
	 * Puts the saved toggle state back, and saves it on each change while the editor allows it.
	 */
	@Override
	protected void initialiseContext(final MessageEditorPanel editor, final MessageEditorToolbar toolbar) {
		// With no configuration, or an editor that has serialisation switched off, nothing is
		// restored and no saving listeners are added.
		if (m_userConfiguration == null || !editor.isInternalStateSerialisationEnabled()) {
			return;
		}
		// The empty string is the fallback when the key has never been saved.
		toolbar.restoreInternalState(m_userConfiguration.getConfigurationValue(STATE_KEY, ""));
		// getComponents returns only the toolbar's direct children, and only the JToggleButton
		// ones get the saving listener.
		for (final Component c : toolbar.getComponents()) {
			if (c instanceof JToggleButton) {
				((JToggleButton) c).addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Checked again at click time, because the editor's setting can change
						// after initialisation.
						if (editor.isInternalStateSerialisationEnabled()) {
							m_userConfiguration.setConfigurationValue(STATE_KEY, toolbar.serialiseInternalState());
						}
					}
				});
			}
		}
	}

	/**
	 * Selects the first node after the selected one, in row order and wrapping round, that the
	 * predicate accepts; the tree opens to show it.
	 *
	 * @return the node selected, or null when none is accepted
	 */
	public static MessageFieldNode selectNextMatchingNode(MessageTree tree, Predicate<MessageFieldNode> predicate) {
		final List<TreePath> paths = new ArrayList<TreePath>();
		// Collects every node in depth-first pre-order, which is the row order of a fully expanded
		// tree.
		X_collect(new TreePath(tree.getMessageModel().getRoot()), paths);
		final TreePath selected = tree.getTree().getSelectionPath();
		// start is -1 when nothing is selected or the selection is not in the list, so the search
		// begins at index 0.
		final int start = selected == null ? -1 : paths.indexOf(selected);
		for (int i = 1; i <= paths.size(); i++) {
			// With 5 paths and start 3, i runs from 1 to 5 and gives indexes 4, 0, 1, 2, 3. The
			// selected node is checked last, so it is chosen again only when it is the sole match.
			// With start -1 the order is 0 to 4.
			final TreePath path = paths.get((start + i + paths.size()) % paths.size());
			if (predicate.apply((MessageFieldNode) path.getLastPathComponent())) {
				// makeVisible expands the ancestors, so getRowForPath returns a real row and not
				// -1.
				tree.getTree().makeVisible(path);
				final int row = tree.getTree().getRowForPath(path);
				// The row number comes from the inner tree, but selection and scrolling go through
				// the MessageTree's own row methods.
				tree.setRowSelectionInterval(row, row);
				tree.scrollRectToVisible(tree.getCellRect(row, 0, true));
				return (MessageFieldNode) path.getLastPathComponent();
			}
		}
		return null;
	}

	private static void X_collect(TreePath path, List<TreePath> paths) {
		// Each node is added before its children, which gives the pre-order.
		paths.add(path);
		final MessageFieldNode node = (MessageFieldNode) path.getLastPathComponent();
		for (final MessageFieldNode child : node.getChildrenRO()) {
			X_collect(path.pathByAddingChild(child), paths);
		}
	}

	/**
	 * A button that works on the editor's tree.
	 */
	private abstract static class Button implements MessageEditorToolbarButton {
		private final String m_name;
		private final String m_text;
		/**
		 * The event source for the change fired after each click.
		 */
		private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);
		private AbstractButton m_button;

		Button(String name, String text) {
			m_name = name;
			m_text = text;
		}

		AbstractButton createButton() {
			return new JButton();
		}

		AbstractButton getButton() {
			return m_button;
		}

		abstract void run(MessageTree tree);

		public JComponent getComponent(final ToolbarButtonContext context) {
			// Created only once. Later calls with another context reuse the button, whose listener
			// keeps the first context.
			if (m_button == null) {
				m_button = createButton();
				m_button.setName(m_name);
				m_button.setText(m_text);
				m_button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						run(context.getTree());
						// Fired after run, with null as old value and the ActionEvent as new
						// value, so listeners receive it on every click.
						m_support.firePropertyChange(m_name, null, e);
					}
				});
			}
			return m_button;
		}

		public void initFromContext(ToolbarButtonContext context) {
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			m_support.addPropertyChangeListener(listener);
		}
	}
}
