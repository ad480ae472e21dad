/*
 * Edits a test tree node's business description in place, using a single-line text field or, for
 * multiline resources, a text area inside a scroll pane. getTreeCellEditorComponent picks the
 * component, fills it with the business description or, when that is empty, the technical
 * description as a placeholder, and widens it to the tree's container. getCellEditorValue later
 * writes the typed text back to the same resource. The two calls share m_editingResource,
 * m_component and m_identifier, so getTreeCellEditorComponent must run before getCellEditorValue.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The editor for Test trees. Provides for editing of a cell (i.e. a node
 * in the test tree).
 *
 */
public class TestTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

	private final JTextField		m_single;
	private final JTextArea			m_multi;
	private TestNodeResource 		m_editingResource;
	private final JScrollPane		m_scroll;

	/**
	 * Cached per-level indent width used for sizing; -1 means not yet computed.
	 */
	private int						m_offset;
	/**
	 * Technical description shown as a placeholder; text left equal to it is stored as an empty
	 * business description.
	 */
	private String					m_identifier;
	private JTextComponent			m_component;

	public TestTreeCellEditor() {
		m_offset = -1;
		m_identifier = "";
		m_scroll = new JScrollPane();

		m_single = new JTextField();
		// Enter in the single-line field commits the edit; the text area has no such listener, so
		// Enter there inserts a newline.
		m_single.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
		m_multi = new JTextArea() {
			@Override
			public void setText( String text ) {
				super.setText( text );
				// Rows are the line count plus one, never fewer than 3: "a" gives max(2, 3) = 3
				// rows, "a\nb\nc\nd" gives 4 + 1 = 5.
				setRows( Math.max( 1 + text.split( "\\n" ).length, 3 ) );
			}
		};

		m_scroll.setViewportView( m_multi );
		m_scroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
	}

	@Override
	public Object getCellEditorValue() {
		final String description = m_component.getText();
		// Empty text, or the untouched placeholder, clears the business description so the
		// technical description stays the fallback.
		if ( description == null || description.length() == 0 || m_identifier.equals( description ) ) {
			m_editingResource.setBusinessDescription( "" );
		} else {
			m_editingResource.setBusinessDescription( description );
		}

		return m_editingResource;
	}

	@Override
	public Component getTreeCellEditorComponent(final JTree tree, final Object value, final boolean isSelected, final boolean expanded, final boolean leaf, final int row) {
		final TestNode node = (TestNode) value;
		m_editingResource 	= node.getResource();
		// A node without a resource gets the single-line field.
		m_component 		= getTextComponent( m_editingResource != null && m_editingResource.isMultiline() );

		// Default text from the tree; it is replaced below whenever the node has a resource.
		m_component.setText( tree.convertValueToText(value, isSelected, expanded, leaf, row, false) );
		m_component.setFont( new Font( LookAndFeelPreferences.getProportionalFontPref(), Font.PLAIN, LookAndFeelPreferences.getProportionalFontSize() ) );

		if ( m_editingResource != null ) {
			String businessDescription = m_editingResource.getBusinessDescription();
			if ( businessDescription == null || businessDescription.length() == 0 ) {
				String technicalDescription = m_editingResource.getTechnicalDescription();
				// For the root, everything from the last dot on is dropped: "Suite.test" becomes
				// "Suite"; text with no dot is kept whole.
				if ( node == tree.getModel().getRoot()) {
					int indexOf = technicalDescription.lastIndexOf('.');
					if (indexOf != -1)
					{
						technicalDescription = technicalDescription.substring(0, indexOf);
					}
				}

				m_identifier = technicalDescription;
				m_component.setText( m_identifier );
			} else {
				m_component.setText( businessDescription );
			}
		}

		// For multiline editing the scroll pane, not the text area, is sized and returned.
		final JComponent comp = getComponent( m_component );
		setPreferredSizeToFullWidthOfContainer( comp, tree, row );

		return getComponent( m_component );
	}

	private JComponent getComponent( final JTextComponent textComponent ) {
		return textComponent == m_single ? textComponent : m_scroll;
	}

	private void setPreferredSizeToFullWidthOfContainer(final JComponent comp, final JTree tree, final int row) {
		// With no parent, or a row whose path is null, the preferred size is left as it was.
		if (tree.getParent() != null) {
			final Container c	= tree.getParent();
			final Dimension d 	= comp.getPreferredSize();
			final TreePath path = tree.getPathForRow(row);
			if (path != null) {
				// Width is the container width minus indent times depth minus 10: container 400,
				// offset 20, path count 3 gives 400 - 70 = 330; height is kept.
				comp.setPreferredSize( new Dimension(c.getSize().width - (X_getOffset(tree) * path.getPathCount() + 10) , d.height) );
			}
		}
	}

	private JTextComponent getTextComponent( final boolean multiline ) {
		return multiline ? m_multi : m_single;
	}

	private int X_getOffset(JTree tree) {
		if (m_offset == -1) {
			final TreeCellRenderer treeRen = tree.getCellRenderer();
			if (treeRen != null && treeRen instanceof DefaultTreeCellRenderer) {
				final DefaultTreeCellRenderer ren = (DefaultTreeCellRenderer) treeRen;
				// Indent per level is the renderer icon width plus its gap, computed once and then
				// reused.
				m_offset = ren.getIconTextGap() + ren.getIcon().getIconWidth();
			} else {
				// A renderer that is not a DefaultTreeCellRenderer gives 0, so only the 10-pixel
				// margin is subtracted.
				m_offset = 0;
			}
		}
		return m_offset;
	}
}
