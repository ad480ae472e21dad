/*
 * Shows a single-selection list of start actions (create project, clone project and, unless the
 * product was started from a container, open link) and reports the chosen one to the
 * WorkspaceChooserListener given at construction. The constructor builds the list first and then
 * installs the mouse and key handlers, because both need m_list to exist. A double left click,
 * Enter or Alt+O go through doSelection, which maps the selected title to a WorkspaceAction, while
 * Escape or Alt+C report CANCELLED. Entries are identified only by their localized title text, so
 * the list items, doSelection and the renderer must all use the same constants.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.gui.workspace.WorkspaceChooser.WorkspaceAction;
import com.talnoro.ghTester.gui.workspace.WorkspaceChooser.WorkspaceChooserContents;
import com.talnoro.ghTester.link.DeepLinkInputDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Panel listing the actions to create or clone a project, or to open a link.
 */
@SuppressWarnings("serial")
public class ActionsPanel extends JPanel implements WorkspaceChooserContents {

	/**
	 * The titles are both the list items and the keys compared in doSelection and ItemRenderer;
	 * changing one use without the others leaves an entry with no action or no icon.
	 */
	private static final String CREATE_NEW_PROJECT_TITLE = GHMessages.ActionsPanel_newProject;
	private static final String CLONE_PROJECT_TITLE = GHMessages.ActionsPanel_cloneProject;

	private static final String CLONE_PROJECT_ICON = "com/talnoro/ghTester/images/clone.png"; //$NON-NLS-1$
	private static final String CREATE_NEW_PROJECT_ICON = "com/talnoro/ghTester/images/project.png"; //$NON-NLS-1$
	private static final String OPEN_LINK_TITLE = GHMessages.ActionsPanel_openLink;
	private static final String OPEN_LINK_ICON = "com/talnoro/ghTester/images/link.png"; //$NON-NLS-1$

	private JList m_list;
	private ContainerAdapter m_container;

	/**
	 * Receives every action this panel reports from both the key and the mouse handlers.
	 */
	private final WorkspaceChooserListener eventSupport;

	public ActionsPanel(final WorkspaceChooserListener eventSupport) {
		this.eventSupport = eventSupport;
		X_buildGUI();
		X_setActions();
	}

	public JList getList() {
		return m_list;
	}

	private void X_buildGUI() {
		this.setLayout(new BorderLayout(  ));

		final Object[] options;

		// When started from a container, the open-link entry is left out, so only two rows appear
		// and LINK_OPEN cannot be chosen from this panel.
		if (!Product.getProduct().startedFromContainer()) {
			options = new Object[] { CREATE_NEW_PROJECT_TITLE, CLONE_PROJECT_TITLE, OPEN_LINK_TITLE };
		} else {
			options = new Object[] { CREATE_NEW_PROJECT_TITLE, CLONE_PROJECT_TITLE };
		}

		m_list = new JList(options);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.setCellRenderer(new ItemRenderer());
		// Five visible rows give the scroll pane room for all entries without a scrollbar.
		m_list.setVisibleRowCount(5);

		// "Center" is the BorderLayout center constraint, so the list fills the panel.
		this.add(new JScrollPane(m_list), "Center"); //$NON-NLS-1$


	}

	private void X_setActions() {
		MouseAdapter listener = new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getSource() instanceof JList) {
					final JList list = (JList)e.getSource();
					if ( SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
						// Runs doSelection unless the selected value is a ConnectionProfile whose
						// exists() is false; the title strings are not ConnectionProfiles, so they
						// always pass this test.
						if (!(list.getSelectedValue() instanceof ConnectionProfile) ||
							(list.getSelectedValue() instanceof ConnectionProfile && ((ConnectionProfile)list.getSelectedValue()).exists()) ) {
							doSelection();
						}
					}
				}
			}
		};


		m_list.addMouseListener(listener);

		// Created before X_setInputMap(this) runs, because that call attaches this adapter to
		// every container it visits; children added later then get the same key bindings.
		m_container = new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				X_setInputMap(e.getChild());
			}
		};

		X_setInputMap(this);
	}



	/**
	 * Walks c and all its descendants depth first, binding keys in each JComponent's
	 * focused-component input map, so the keys work in whichever child has focus.
	 */
	private  void X_setInputMap(Component c) {
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			ActionMap am = jc.getActionMap();
			InputMap im = jc.getInputMap();

			// Escape and Alt+C share the ESCAPE action name, so both report CANCELLED with no
			// data.
			im.put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");  //$NON-NLS-1$//$NON-NLS-2$
			im.put(KeyStroke.getKeyStroke("alt C"), "ESCAPE");  //$NON-NLS-1$//$NON-NLS-2$
			am.put("ESCAPE", new AbstractAction() { //$NON-NLS-1$
				@Override
				public void actionPerformed(ActionEvent e) {
					eventSupport.action(WorkspaceAction.CANCELLED, null);
				}
			});

			// Enter with no modifiers and Alt+O share the RETURN action, which does the same
			// selection as a double click.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "RETURN");  //$NON-NLS-1$
			im.put(KeyStroke.getKeyStroke("alt O"), "RETURN");  //$NON-NLS-1$//$NON-NLS-2$
			am.put("RETURN", new AbstractAction() { //$NON-NLS-1$
				@Override
				public void actionPerformed(ActionEvent e) {
					doSelection();
				}
			});

		}


		if (c instanceof Container) {
			Container cont = (Container) c;
			cont.addContainerListener(m_container);

			for (Component element : cont.getComponents() ) {
				X_setInputMap(element);
			}
		}

	}


	@Override
	public void doSelection() {
		// Does nothing when no row is selected. Otherwise the value is cast to String, which holds
		// because the list is built only from the title strings. For the open-link title the link
		// dialog is shown first, and its result is sent as the action data; text that matches no
		// title reports CANCELLED.
		if (!m_list.isSelectionEmpty()) {

			String selectedString = (String)m_list.getSelectedValue();
			if (selectedString.equals( CREATE_NEW_PROJECT_TITLE ) ) {
				eventSupport.action(WorkspaceAction.PROJECT_CREATE, null);
			} else if (selectedString.equals( CLONE_PROJECT_TITLE ) ) {
				eventSupport.action(WorkspaceAction.PROJECT_CLONE, null);
			} else if (selectedString.equals( OPEN_LINK_TITLE ) ) {
				eventSupport.action(WorkspaceAction.LINK_OPEN, DeepLinkInputDialog.getDeepLink(this));
			} else {
				eventSupport.action(WorkspaceAction.CANCELLED, null);
			}
		}
	}


	/**
	 * The superclass call sets the text, colours and selection look first; the icon is then chosen
	 * by comparing the value's text with the three titles, and a value matching none keeps the
	 * icon the superclass set.
	 */
	private static class ItemRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			String type = value.toString();
			if (type.equals( CREATE_NEW_PROJECT_TITLE ) ) {
				setIcon(GeneralGUIUtils.getIcon(CREATE_NEW_PROJECT_ICON));
			} else if (type.equals( CLONE_PROJECT_TITLE ) ) {
				setIcon(GeneralGUIUtils.getIcon(CLONE_PROJECT_ICON));
			} else if (type.equals( OPEN_LINK_TITLE ) ) {
				setIcon(GeneralGUIUtils.getIcon(OPEN_LINK_ICON));
			}
			return this;
		}
	}
}
