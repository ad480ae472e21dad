/*
 * Lets the user open a project from a list whose first row is a browse entry and whose later rows
 * are connection profiles read live from the UserProfile. Clicking a row the configured number of
 * times, or pressing Enter or Alt+O, runs doSelection. doSelection resolves a profile, using the
 * browse dialog for row 0, and if that profile exists sends PROJECT_OPEN with it to all registered
 * listeners. A popup on a profile row offers open, clone and remove, and Escape or Alt+C send
 * CANCELLED.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.WorkspaceChooser.WorkspaceAction;
import com.talnoro.ghTester.gui.workspace.WorkspaceChooser.WorkspaceChooserContents;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.connection.BrowseConnectionProfile;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.licence.Product;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Panel which allows a user to open an existing project. A container listener
 * is added so that components added later still get the escape/return key
 * bindings.
 */
@SuppressWarnings("serial")
public class ExistingProjectsPanel extends JPanel implements WorkspaceChooserContents {

	private static final String PROJECT_ICON = "com/talnoro/ghTester/images/project.png"; //$NON-NLS-1$
	private static final String BROWSE_TITLE = GHMessages.ExistingProjectsPanel_browse;
	private static final String BROWSE_ICON = "com/talnoro/ghTester/images/newfolder.gif"; //$NON-NLS-1$
	private static final String CLONE_PROJECT_ICON = "com/talnoro/ghTester/images/clone.png"; //$NON-NLS-1$

	/**
	 * A copy-on-write list makes action iterate over a snapshot, so a listener can register
	 * another listener while being notified without a ConcurrentModificationException.
	 */
	private final Collection<WorkspaceChooserListener> listeners = new CopyOnWriteArrayList<WorkspaceChooserListener>();
	/**
	 * When false, a popup click still selects the row under the pointer but shows no menu.
	 */
	private boolean m_showPopupMenu = true;

	private JList m_list;
	private ContainerAdapter m_container;
	/**
	 * Last profile chosen, set by doSelection or by the clone menu item, and cleared when
	 * doSelection runs with nothing selected.
	 */
	private ConnectionProfile m_selectedConnectionProfile;
	// whether the popup menu offers the clone option
	private boolean m_showClone = true;
	private final BrowseListModel m_browseListModel = new BrowseListModel();

	/**
	 * Number of clicks needed to open a row. The default 2 means a double click; with 1, a single
	 * click opens the row.
	 */
	private int m_clickCount = 2;

	public ExistingProjectsPanel() {
		X_buildGUI();
		X_setActions();
	}

	public void addWorkspaceChooserListener(final WorkspaceChooserListener listener) {
		listeners.add(listener);
	}

	/**
	 * Notifies every listener in the order they were added.
	 */
	private void action(WorkspaceAction actionType, Object actionData) {
		for (final WorkspaceChooserListener l : listeners) {
			l.action(actionType, actionData);
		}
	}

	public JList getList() {
		return m_list;
	}

	public ConnectionProfile getSelectedConnectionProfile() {
		return m_selectedConnectionProfile;
	}

	public void setSelectedConnectionProfile(ConnectionProfile profile) {
		m_selectedConnectionProfile = profile;
	}

	private void X_buildGUI() {
		this.setLayout(new BorderLayout(  ));
		final JLabel label = new JLabel(GHMessages.ExistingProjectsPanel_open);
		// The compound border adds 3 pixels above and below, around whatever border the label
		// already has.
		label.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(3, 0, 3, 0), label.getBorder()));
		// The model asks the user profile for its connection profiles on each call, so the list
		// shows the current profiles without copying them.
		m_list = new JList(m_browseListModel);

		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.setCellRenderer(new FileBrowseListRenderer());
		m_list.setVisibleRowCount(5);

		this.add(label, BorderLayout.NORTH);
		this.add(new JScrollPane(m_list), "Center"); //$NON-NLS-1$
	}

	private void X_setActions() {

		PopupAdapter listener = new PopupAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getSource() instanceof JList) {
					final JList list = (JList)e.getSource();
					// Only left clicks whose count equals m_clickCount act; with the default of 2,
					// a single click only selects. A profile whose path does not exist is not
					// opened, while the browse row always passes this test.
					if ( SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == m_clickCount) {
						if (!(list.getSelectedValue() instanceof ConnectionProfile) ||
							(list.getSelectedValue() instanceof ConnectionProfile && ((ConnectionProfile)list.getSelectedValue()).exists())) {
							doSelection();
						}
					}
				}
			}

			// Selects the row under the pointer before any menu is shown, so the menu actions and
			// doSelection work on that row; locationToIndex gives the closest row when the click
			// falls below the last one. The menu appears only for profile rows, never for the
			// browse row.
			protected void popupPressed(MouseEvent e) {
				if (e.getSource() instanceof JList) {
					JList list = (JList)e.getSource();
					int index = list.locationToIndex(e.getPoint());
					list.clearSelection();
					list.setSelectedIndex(index);
					if (m_showPopupMenu && list.getSelectedValue() instanceof ConnectionProfile) {
						X_showMenu(e);
					}
				}
			}
		};


		m_list.addMouseListener(listener);

		// Lets components added later to any visited container receive the same key bindings.
		m_container = new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				X_setInputMap(e.getChild());
			}
		};

		X_setInputMap(ExistingProjectsPanel.this);
	}



	/**
	 * Visits c and its descendants depth first, binding keys in each JComponent's focused input
	 * map and attaching m_container to each container.
	 */
	private  void X_setInputMap(Component c) {
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			ActionMap am = jc.getActionMap();
			InputMap im = jc.getInputMap();

			// Escape and Alt+C both map to ESCAPE, which sends CANCELLED to the listeners.
			im.put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");  //$NON-NLS-1$//$NON-NLS-2$
			im.put(KeyStroke.getKeyStroke("alt C"), "ESCAPE");  //$NON-NLS-1$//$NON-NLS-2$
			am.put("ESCAPE", new AbstractAction() { //$NON-NLS-1$
				@Override
				public void actionPerformed(ActionEvent e) {
					action(WorkspaceAction.CANCELLED, null);
				}
			});

			// Enter and Alt+O both map to RETURN, which does the same selection as clicking.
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
		// For row 0, the browse dialog runs and its result becomes the selected profile; a profile
		// row is taken as it is. The result goes to open, which ignores a null or missing profile.
		// With nothing selected, the stored profile is cleared and nothing is sent.
		if (!m_list.isSelectionEmpty()) {


			if (m_list.getSelectedIndex() == 0) {
				m_selectedConnectionProfile = BrowseConnectionProfile.getConnectionProfile(this);
			} else if (m_list.getSelectedValue() instanceof ConnectionProfile){
				m_selectedConnectionProfile = (ConnectionProfile) m_list.getSelectedValue();
			}
			open(m_selectedConnectionProfile);
		} else {
			m_selectedConnectionProfile = null;
		}
	}

	private void open(ConnectionProfile profile) {
		// Sends PROJECT_OPEN only for a non-null profile whose exists() is true; in all other
		// cases nothing is sent.
		if (profile != null && profile.exists()) {
			action(WorkspaceAction.PROJECT_OPEN, profile);
		}
	}

	private void X_showMenu(final MouseEvent e) {
		// The JMenu is built only for its popup menu, which is shown at the click point over the
		// list.
		JMenu menu = new JMenu();
		// popupPressed has just selected this row and shows the menu only for ConnectionProfile
		// rows, so the cast holds.
		final ConnectionProfile projectPath = (ConnectionProfile) m_list.getSelectedValue();
		AbstractAction openAction = new AbstractAction(GHMessages.ExistingProjectsPanel_open2, ImageRegistry.getImage(SharedImages.OPEN)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSelection();
			}
		};

		// Open and clone are disabled for a profile whose path no longer exists; remove stays
		// enabled for such entries.
		openAction.setEnabled(projectPath.exists());

		AbstractAction cloneAction = null;

		if (m_showClone) {
			cloneAction = new AbstractAction(GHMessages.ExistingProjectsPanel_clone, GeneralGUIUtils.getIcon(CLONE_PROJECT_ICON)) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clone records the profile and sends it as the action data directly, without
					// going through doSelection.
					m_selectedConnectionProfile = projectPath;
					action(WorkspaceAction.PROJECT_CLONE, m_selectedConnectionProfile);
				}
			};

			cloneAction.setEnabled(projectPath.exists());
		}

		AbstractAction removeAction = new AbstractAction(GHMessages.ExistingProjectsPanel_remove, ImageRegistry.getImage(SharedImages.DELETE)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the profile from the user profile, moves the selection to the browse
				// row, and then fires a change event so the list reads the shortened model again.
				UserProfile.getInstance().removeConnectionProfile(projectPath);
				m_list.setSelectionInterval(0, 0);
				((BrowseListModel)m_list.getModel()).fireDataChanged();
			}
		};

		menu.add(openAction);
		if (m_showClone) {
			menu.add(cloneAction);
		}

		// When started from a container, the remove item is left out of the menu.
		if (!Product.getProduct().startedFromContainer()) {
			menu.add(removeAction);
		}

		menu.getPopupMenu().show(m_list, e.getX(), e.getY());
	}

	/**
	 * A ListModel over the UserProfile's connection profiles with a browse row put in front. Row i
	 * above 0 maps to profile i-1; with three profiles getSize is 4, and row 2 shows profile 1.
	 * Each listener is kept only once.
	 */
	private static class BrowseListModel implements ListModel {
		private final List<ListDataListener> m_listeners = new ArrayList<ListDataListener>();

		public BrowseListModel() {
		}

		/**
		 * The model holds no data of its own, so changes to the user profile appear only after
		 * this event tells each listener the whole range changed.
		 */
		public void fireDataChanged() {
			for (int i = 0; i < m_listeners.size(); i++) {
				m_listeners.get(i).contentsChanged(new ListDataEvent(this, 0, 0, getSize()));
			}
		}

		@Override
		public void addListDataListener(ListDataListener l) {
			if (!m_listeners.contains(l)) {
				m_listeners.add(l);
			}
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
			m_listeners.remove(l);
		}

		@Override
		public Object getElementAt(int index) {
			if (index == 0) {
				return BROWSE_TITLE;
			} else {
				return UserProfile.getInstance().getConnectionProfiles().get(index -  1);
			}
		}

		@Override
		public int getSize() {
			return UserProfile.getInstance().getConnectionProfiles().size() + 1;
		}
	}

	/**
	 * A profile row shows the profile's name, with its path as the tooltip, and is drawn disabled
	 * when the path does not exist; row 0 gets the browse icon and title.
	 */
	private static class FileBrowseListRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof ConnectionProfile) {
				ConnectionProfile profile = (ConnectionProfile) value;
				setEnabled(profile.exists());
				setToolTipText(profile.getPath());
				setIcon(GeneralGUIUtils.getIcon(PROJECT_ICON));
				setText(profile.getName());
			} else {
				if (index == 0) {
					this.setIcon(GeneralGUIUtils.getIcon(BROWSE_ICON));
					setText(BROWSE_TITLE);
				}
			}

			return this;
		}
	}


	/**
	 * Takes effect the next time a popup menu is built.
	 */
	public void showCloneOption(boolean show) {
		this.m_showClone = show;
	}


	public boolean isShowPopupMenu() {
		return m_showPopupMenu;
	}


	public void setShowPopupMenu(boolean popupMenu) {
		this.m_showPopupMenu = popupMenu;
	}

	/**
	 * Builds a profile for the given path and passes it to open, so a path that does not exist
	 * sends nothing; a ProjectException from ConnectionProfile.forPath reaches the caller.
	 */
	public void addSelectAndOpenProject(File projectPath) throws ProjectException {
		ConnectionProfile profile = ConnectionProfile.forPath(projectPath);
		open(profile);
	}


	public int getClickCount() {
		return m_clickCount;
	}


	public void setClickCount(int clickCount) {
		this.m_clickCount = clickCount;
	}
}
