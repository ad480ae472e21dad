/*
 * Provides a text editor for building expressions, topped by a toolbar whose buttons and pop-up
 * menu items insert preset text into the editor. setCommands rebuilds the toolbar and always puts
 * the fields button first. setContextFields and setStaticFields each keep at most one labelled
 * sub-menu in the shared pop-up. A container listener on the pop-up enables the fields button
 * while the pop-up holds a sub-menu, and every document edit fires panel_changed_property so
 * owners can react to changes.
 */
package com.talnoro.ghTester.bpm.gui;

import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;

/**
 * A panel to build expressions
 * 
 * 
 */
public class ExpressionPanel extends JPanel {

	/**
	 * Labels of the two pop-up sub-menus; X_setFields finds an existing sub-menu by comparing its
	 * text to these, so each label maps to at most one sub-menu.
	 */
	private static final String CONTEXT_FIELDS = "User Fields";

	private static final String STATIC_FIELDS = "System Fields";

	private final JToolBar m_toolbar = new JToolBar();

	private final JPopupMenu m_fields = new JPopupMenu();

	/**
	 * Starts disabled in the constructor and is later toggled only by the pop-up's container
	 * listener, so it is clickable only while the pop-up holds a sub-menu.
	 */
	private final JButton m_jbField = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/import.gif"));

	private final TagAwareTextPane m_jtpExpression;

	public ExpressionPanel(final TagDataStore tds) {
		m_jtpExpression =  new TagAwareTextPane(tds) {
			@Override
			public void insertText(String text) {
				
				// Adds a leading space before inserted text, except when the editor is empty or
				// the caret is at the start; inserting AND with the caret after "x > 1" therefore
				// inserts " AND".
				if(m_jtpExpression.getText().length() == 0) {
					super.insertText(text);
				} else if(m_jtpExpression.getCaretPosition() == 0){
					super.insertText(text);
				} else {
					super.insertText(" " + text);
				}
			}
		};
		m_jbField.setEnabled(false);
		m_toolbar.setFloatable(false);

		X_buildPanel();
		X_setActions();

	}

	/**
	 * 
	 * @return the text in the expression editor
	 */
	public String getExpression() {
		return m_jtpExpression.getText();
	}

	/**
	 * Each button or menu item gets its own listener that captures its text, and the insertion
	 * goes through the overridden insertText so the spacing rule applies.
	 */
	private ActionListener X_insertTextActionListener(final String text) {
		return new ActionListener() {

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				m_jtpExpression.insertText(text);
			}
		};
	}

	/**
	 * Sets the user fields offered in the fields pop-up menu
	 * @param contextFields
	 *            the fields to offer; null or empty removes the menu
	 */
	public void setContextFields(Collection<String> contextFields) {
		X_setFields(CONTEXT_FIELDS, contextFields);
	}

	public void setStaticFields(Collection<String> staticFields) {
		X_setFields(STATIC_FIELDS, staticFields);
	}

	private void X_setFields(String label, Collection<String> fields) {

		// Casts every pop-up child to TabbedMenu, which holds because this method is the only code
		// here that adds to the pop-up; the method returns after the first label match.
		for (int i = 0; i < m_fields.getComponentCount(); i++) {

			TabbedMenu currMenu = (TabbedMenu) m_fields.getComponent(i);
			if (currMenu.getText().equals(label)) {

				// Null or empty input removes the existing sub-menu; otherwise its items are
				// replaced in place, so it keeps its position in the pop-up.
				if (fields == null || fields.isEmpty()) {
					m_fields.remove(currMenu);
				} else {
					currMenu.removeAll();
					this.X_fillMenu(currMenu, fields);
				}

				return;
			}// if
		}// for

		// A new sub-menu is created only for a non-empty collection, so null or empty fields for
		// an absent label change nothing.
		if (fields != null && fields.isEmpty() == false) {
			m_fields.add(X_fillMenu(new TabbedMenu(label), fields));
		}
	}

	public void setExpression(String expression) {
		m_jtpExpression.setText(expression);
	}

	private void X_buildPanel() {
		setLayout(new BorderLayout());

		add(m_toolbar, BorderLayout.PAGE_START);
		add(new JScrollPane(m_jtpExpression), BorderLayout.CENTER);
	}

	/**
	 * Sets the commands shown on the toolbar
	 * @param cmds
	 *            groups of commands; each group is preceded by a separator and each command
	 *            becomes a button that inserts its text
	 */
	public void setCommands(Collection<? extends Collection<String>> cmds) {
		// The fields button is re-added first after the toolbar is cleared, so it survives every
		// rebuild; each group then starts with a separator, the first group included, and null
		// cmds leaves only the fields button.
		m_toolbar.removeAll();
		m_toolbar.add(m_jbField);

		if (cmds != null) {
			for (final Collection<String> group : cmds) {
				m_toolbar.addSeparator();

				for (final String command : group) {
					m_toolbar.add(new JButton(command) {

						{
							addActionListener(X_insertTextActionListener(command));
						}
					});
				}
			}
		}

		// Needed because components changed on a toolbar that may already be showing.
		m_toolbar.validate();
		m_toolbar.repaint();
	}

	private TabbedMenu X_fillMenu(TabbedMenu menu, Collection<String> items) {

		JMenuItem item;
		for (final String text : items) {
			item = new JMenuItem(text);
			item.addActionListener(X_insertTextActionListener(text));
			menu.add(item);
		}
		menu.group();
		return menu;
	}

	private void X_setActions() {
		m_jbField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The check is needed because a mouse listener still receives presses on a
				// disabled button, unlike an action listener.
				if (m_jbField.isEnabled()) {
					m_fields.show(m_jbField, e.getX(), e.getY());
				}
			}
		});

		m_fields.addContainerListener(new ContainerListener() {

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.ContainerListener#componentRemoved(java.awt.event.ContainerEvent)
			 */
			public void componentRemoved(ContainerEvent e) {
				// Disables only when the pop-up becomes empty; removing one of two sub-menus keeps
				// the button enabled.
				if (e.getContainer().getComponentCount() == 0) {
					m_jbField.setEnabled(false);
				}
			}

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.ContainerListener#componentAdded(java.awt.event.ContainerEvent)
			 */
			public void componentAdded(ContainerEvent e) {
				m_jbField.setEnabled(true);

			}

		});
		
		m_jtpExpression.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
            
            public void update(DocumentEvent e) {
                // Old and new values differ, so the event is delivered on every edit; equal values
                // would be suppressed.
                ExpressionPanel.this.firePropertyChange("panel_changed_property", false, true);
            }
        });
	}

	public void setEnabled(boolean enableFlag) {
		// The text pane is set explicitly because JPanel.setEnabled does not pass the flag to
		// child components; the toolbar buttons keep their own state.
		m_jtpExpression.setEnabled(enableFlag);
		super.setEnabled(enableFlag);
	}

}
