/*
 * Shows an environment's variables as a tree table whose nodes come from splitting each variable
 * name on "/", inside a tab pane with New, Edit and Delete buttons and a copy/paste popup menu.
 * populateEnvironmentModel gathers names from the current and base environments, hands each to
 * TokenizerUtils, which calls back createContainer and createLeaf, then installs the new root in
 * the shared EnvironmentTagsModel and expands it. Button, key and menu actions change both the
 * base defaults and the current Environment, notify panel listeners through fireContentsChanged
 * and then rebuild the whole tree. The buttons, tree table and model are created lazily on first
 * use. Subclasses supply the two abstract delete checks and call buildPanel with their tab
 * contents.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentConstants;
import com.talnoro.ghTester.environment.model.EnvironmentListener;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.tokenizer.TokenizerObject;
import com.talnoro.utils.tokenizer.TokenizerObjectFactory;
import com.talnoro.utils.tokenizer.TokenizerUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

public abstract class AbstractEnvironmentPanel implements EnvironmentListener, TokenizerObjectFactory, ListSelectionListener {

	/**
	 * Tab pane that never selects a disabled tab; it moves past disabled tabs in the direction of
	 * the request relative to the current selection. For example, with tab 0 selected and tab 2
	 * disabled, a request for 2 tries 3 next; if it runs past the last or first tab, the selection
	 * is left unchanged.
	 */
	private static final class JEnabledTabbedPane extends JTabbedPane {
		@Override
		public void setSelectedIndex(int index) {
			while (!isEnabledAt(index)) {
				if (index > getSelectedIndex()) {
					index ++;
					if (index >= this.getTabCount()) {
						return;
					}
				} else {
					index--;
					if (index < 0) {
						return;
					}
				}
			}
			super.setSelectedIndex(index);
		}
	}

	/**
	 * Mirrors every change of the "enabled" property of from onto to; a null target is ignored, so
	 * callers may pass a component that does not exist.
	 */
	protected static void syncEnabled(final JComponent from, final JComponent to) {
		from.addPropertyChangeListener("enabled", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (to != null) {
					to.setEnabled((Boolean) event.getNewValue());
				}
			}
		});
	}

	protected static final String TAB_NAME_PROPERTIES = GHMessages.AbstractEnvironmentPanel_properties;
	protected static final String TAB_NAME_BINDINGS = GHMessages.AbstractEnvironmentPanel_bindings;
	protected static final String TAB_NAME_SECRETS_CONFIG = GHMessages.AbstractEnvironmentPanel_secretsTab;

	protected static final String ROOT_NAME = GHMessages.AbstractEnvironmentPanel_environmentProperties;

	/**
	 * Status codes stored in each EnvNode by createLeaf and read by the edit dialog and
	 * ValueRenderer.
	 */
	protected static final int EXISTS_IN_FILE_AND_BASE = 0;
	protected static final int EXISTS_IN_BASE_BUT_NOT_IN_FILE = 1;
	protected static final int IS_BASE_VAR = 2;

	protected static final String UNDEFINED_VALUE = GHMessages.AbstractEnvironmentPanel_undefined;

	private final Project m_project;
	private final Environment m_environment;
	private final DefaultPropertiesEnvironment m_baseEnvironment;

	private EnvironmentTagsModel m_environmentTagsModel;

	private final List<EnvironmentPanelListener> m_listeners = new ArrayList<EnvironmentPanelListener>();

	private final JTabbedPane m_tabs = new JEnabledTabbedPane();

	private JButton m_jbNew;
	private JButton m_jbEdit;
	private JButton m_jbDelete;
	private JTreeTable m_jtTagValues;

	/**
	 * Listens on the project registry's environment rather than on the environment argument, so
	 * dispose must be called to unregister. The three syncEnabled calls also create the buttons
	 * here, because the getters build them lazily, and tie their enabled state to the tab pane's.
	 */
	public AbstractEnvironmentPanel(final Project project, DefaultPropertiesEnvironment baseEnvironment, final Environment environment){
		m_project = project;
		m_environment = environment;
		m_baseEnvironment = baseEnvironment;

		m_project.getEnvironmentRegistry().getEnvironment().addEnvironmentListener(this);

		syncEnabled(getComponent(), getJbNew());
		syncEnabled(getComponent(), getJbEdit());
		syncEnabled(getComponent(), getJbDelete());
	}

	public final JComponent getComponent() {
		return m_tabs;
	}

	/**
	 * Selects the first tab whose title matches the documentation tab name; does nothing when
	 * there is none.
	 */
	public void switchToDocumentationTab() {
		if (m_tabs != null) {
			for (int i = 0; i < m_tabs.getTabCount(); i++) {
				if (DocumentationPanel.TAB_NAME.equals(m_tabs.getTitleAt(i))) {
					m_tabs.setSelectedIndex(i);
					return;
				}
			}
		}
	}

	/**
	 * Fixed order in which buildPanel adds tabs, whatever order the map has.
	 */
	private final Iterable<String> getTabsNames() {
		return Arrays.asList(TAB_NAME_PROPERTIES, TAB_NAME_BINDINGS, DocumentationPanel.TAB_NAME, TAB_NAME_SECRETS_CONFIG);
	}

	/**
	 * Names absent from the map yield null, which addTab skips, so a subclass can leave out any
	 * tab.
	 */
	protected final void buildPanel(final Map<String, TabHolderWithMetaInfo> tabs) {
		
		for (String name : getTabsNames()) {
			addTab(name, tabs.get(name));
		}
	}

	/**
	 * A holder without a component gives a disabled placeholder tab, which JEnabledTabbedPane then
	 * refuses to select. Components that do not scroll themselves are wrapped in a borderless
	 * JScrollPane, unless they already are one.
	 */
	protected void addTab(String name, TabHolderWithMetaInfo tab) {
		if (tab == null) {
			return;
		}

		JComponent component = tab.getTab();
		if (component == null) {
			getTabs().addTab(name, new JPanel());
			getTabs().setEnabledAt(getTabs().getTabCount()-1, false);
		} else {
			if (!tab.isSelfScrolling()) {
				component = (JScrollPane) (component instanceof JScrollPane ? component : new JScrollPane(component));
				component.setBorder(GeneralGUIUtils.emptyBorder());
			}
			getTabs().addTab(name, component);
		}
	}

	/**
	 * Builds copy and paste first, then after a separator the new, edit and delete items, which
	 * copy the buttons' state at the moment the menu opens.
	 */
	protected void buildMenu(final JPopupMenu menu, final Component component) {
		final JMenuItem copy = createCopyMenuItem();
		final JMenuItem paste = createPasteMenuItem();
		menu.add(copy);
		menu.add(paste);

		menu.addSeparator();

		final JMenuItem newItem = createNewMenuItem();
		final JMenuItem edit = createEditMenuItem();
		final JMenuItem delete = createDeleteMenuItem();
		menu.add(newItem);
		menu.add(edit);
		menu.add(delete);
	}

	/**
	 * The enabled state is a snapshot taken when the menu is built, and clicking goes through the
	 * Delete button so the same action runs.
	 */
	protected JMenuItem createDeleteMenuItem() {
		JMenuItem delete = new JMenuItem(GHMessages.AbstractEnvironmentPanel_delete);
		delete.setEnabled(getJbDelete().isEnabled());
		delete.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getJbDelete().doClick();
			}			
		});
		return delete;
	}

	protected JMenuItem createEditMenuItem() {
		JMenuItem edit = new JMenuItem(GHMessages.AbstractEnvironmentPanel_edit);
		edit.setEnabled(getJbEdit().isEnabled());
		edit.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getJbEdit().doClick();
			}			
		});
		return edit;
	}

	protected JMenuItem createNewMenuItem() {
		JMenuItem newItem = new JMenuItem(GHMessages.AbstractEnvironmentPanel_new);
		newItem.setEnabled(getJbNew().isEnabled());
		newItem.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getJbNew().doClick();
			}
		});
		return newItem;
	}

	protected JMenuItem createPasteMenuItem() {
		JMenuItem paste = new JMenuItem(GHMessages.AbstractEnvironmentPanel_paste);
		paste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the tree table as the event source so the standard paste action runs
				// against its EnvironmentPanelTransferHandler.
				TransferHandler.getPasteAction().actionPerformed(new ActionEvent(getJtTagValues(), -1, null));
			}
		});
		paste.setIcon(ImageRegistry.getImage(SharedImages.PASTE));
		return paste;
	}

	protected JMenuItem createCopyMenuItem() {
		JMenuItem copy = new JMenuItem(GHMessages.AbstractEnvironmentPanel_copy);
		copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same as paste: the table is the source, so its transfer handler exports the
				// selection.
				TransferHandler.getCopyAction().actionPerformed(new ActionEvent(getJtTagValues(), -1, null));
			}
		});
		copy.setIcon(ImageRegistry.getImage(SharedImages.COPY));
		return copy;
	}

	/**
	 * Hook for subclasses that hold changes back until an explicit apply.
	 */
	public void applyChanges() {
		// Nothing to apply by default
	}

	@Override
	public void environmentChanged(Environment environment) {
	}

	@Override
	public void environmentPropertyChange(int type, String property, Environment environment) {
	}

	public void dispose() {
		m_project.getEnvironmentRegistry().getEnvironment().removeEnvironmentListener(this);
	}

	/**
	 * Adding a listener that is already registered has no effect, so each listener is called once
	 * per change.
	 */
	public void addEnvironmentPanelListener(final EnvironmentPanelListener l){
		if (!m_listeners.contains(l)){
			m_listeners.add(l);
		}
	}

	public void removeEnvironmentPanelListener(final EnvironmentPanelListener l){
		m_listeners.remove(l);
	}

	/**
	 * Calls listeners in the order they were registered.
	 */
	protected void fireContentsChanged(){
		for (int i=0;i<m_listeners.size();i++){
			final EnvironmentPanelListener l = m_listeners.get(i);
			l.contentsChanged();
		}
	}

	/**
	 * Called by TokenizerUtils for each path segment that is not the last, giving a container node
	 * with no variable data.
	 */
	@Override
	public TokenizerObject createContainer(final String token) {
		return new EnvNode(token);
	}

	/**
	 * Picks value, description and status for the last segment of a name. In the environment named
	 * as the base constant the node is IS_BASE_VAR with that environment's own value and
	 * description; in any other environment a name held by both gets the current value with the
	 * base description, and every remaining case takes value and description from the base
	 * defaults.
	 */
	@Override
	public TokenizerObject createLeaf(final String token, final String tagName, final String value) {
		final boolean isInBase = getEnvironmentDefaultProperties().containsProperty(tagName);
		final boolean isInCurrent = getEnvironment().containsProperty(tagName);
		if (getEnvironment().getName().equals(EnvironmentConstants.BASE_ENVIRONMENT_NAME)) {
			return new EnvNode(token, tagName, getEnvironment().getProperty(tagName), getEnvironment().getDescription(tagName), IS_BASE_VAR);
		} else if (isInBase && isInCurrent) {
			return new EnvNode(token, tagName, getEnvironment().getProperty(tagName), getEnvironmentDefaultProperties().getDescription(tagName), EXISTS_IN_FILE_AND_BASE);
		} else {
			return new EnvNode(token, tagName, getEnvironmentDefaultProperties().getProperty(tagName), getEnvironmentDefaultProperties().getDescription(tagName), EXISTS_IN_BASE_BUT_NOT_IN_FILE);
		}
	}

	public final JTabbedPane getTabs() {
		return m_tabs;
	}

	public DefaultPropertiesEnvironment getEnvironmentDefaultProperties() {
		return m_baseEnvironment;
	}

	public Environment getEnvironment() {
		return m_environment;
	}

	/**
	 * On click, when exactly one row is selected the new name starts with that row's path; for a
	 * leaf under container "db" the prefix is "db/". The dialog opens in add mode and only an OK
	 * result adds the variable.
	 */
	public JButton getJbNew() {
		if (m_jbNew == null) {
			m_jbNew = new JButton( GHMessages.AbstractEnvironmentPanel_new );
			m_jbNew.setToolTipText( GHMessages.AbstractEnvironmentPanel_new_tooltip );
			m_jbNew.setMnemonic( GHMessages.AbstractEnvironmentPanel_new_mnemonic.charAt(0) );
			m_jbNew.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					String environmentPrefix = ""; //$NON-NLS-1$
					final int[] rows = getJtTagValues().getSelectedRows();
					if (rows.length == 1) {
						final EnvNode node = (EnvNode) getJtTagValues().getValueAt(rows[0], 0);
						environmentPrefix = calculatePathFromNode(node);
					}

					final EnvironmentProperty newVar = new EnvironmentProperty(environmentPrefix);

					final EnvironmentVarPane pane = new EnvironmentVarPane();
					final int option = pane.showEditor(getComponent(), newVar, EnvironmentVarPane.ADD_MODE, getEnvironment().getEnvironmentProperties(), getEnvironmentDefaultProperties(), IS_BASE_VAR);
					if (option == JOptionPane.OK_OPTION) {
						addNewEnvironmentVariable(newVar.getName(), newVar.getValue(), newVar.getDescription());
					}
				}
			});
		}
		return m_jbNew;
	}

	/**
	 * Registers the name in the base defaults with an empty value so other environments see it,
	 * then stores the real value in the current environment. Tokenizing a single name into a fresh
	 * root builds a single chain of nodes, so following child 0 reaches its leaf. When addNodes
	 * reports the node already exists, the matching row's value and description columns are
	 * updated in place; row 0 is excluded because it is the root. The tree is then rebuilt from
	 * the environments regardless.
	 */
	protected void addNewEnvironmentVariable(final String variableName, final String value, final String description) {
		// Ensure the updated var is added to the base environment
		getEnvironmentDefaultProperties().setProperty(variableName, "", description);//$NON-NLS-1$

		// Ensure actual environment is updated for saving
		getEnvironment().setProperty(variableName, value, description);

		// Tokenise the string
		EnvNode node = new EnvNode(ROOT_NAME);
		TokenizerUtils.generateTokenisedStructure(this, node, variableName, "/"); //$NON-NLS-1$

		// Descend to the leaf node
		while (!node.isLeaf()) {
			node = node.getChild(0);
		}

		final boolean nodeAdded = getEnvironmentTagsModel().addNodes(node);

		TreePath path = new TreePath(getEnvironmentTagsModel().createPath(node).toArray());
		final TreePath origPath = path;

		// Expands the new node and each ancestor, stopping once the path has no parent path.
		while (path.getParentPath() != null) {
			getJtTagValues().getTree().expandPath(path);
			path = path.getParentPath();
		}

		if (!nodeAdded) {
			// Find row that was modified
			final JTreeTable jtt = getJtTagValues();
			int row = -1;
			final JTree t = jtt.getTree();
			int r = t.getRowCount();
			for (int i = 0;i < r;i++) {
				final TreePath tp = t.getPathForRow(i);
				if (origPath.equals(tp)) {
					row = i;
					break;
				}
			}

			if (row > 0) {
				jtt.getModel().setValueAt(value, row, 1);
				jtt.getModel().setValueAt(description, row, 2);
				jtt.repaint();
			}
		}

		fireContentsChanged();

		populateEnvironmentModel(getEnvironmentDefaultProperties(), getEnvironment());
	}

	/**
	 * Starts disabled; updateButtonStates enables it only for a single selected leaf, so the
	 * action reads just the first selected row. The dialog is filled with the current
	 * environment's value and the base description.
	 */
	public JButton getJbEdit() {
		if (m_jbEdit == null) {
			m_jbEdit = new JButton( GHMessages.AbstractEnvironmentPanel_edit );
			m_jbEdit.setToolTipText( GHMessages.AbstractEnvironmentPanel_edit_tooltip );
			m_jbEdit.setMnemonic( GHMessages.AbstractEnvironmentPanel_edit_mnemonic.charAt(0) );
			m_jbEdit.setEnabled(false);
			m_jbEdit.addActionListener(new ActionListener() {
				@Override
				@SuppressWarnings("unchecked")
				public void actionPerformed(final ActionEvent e) {
					final int[] rows = getJtTagValues().getSelectedRows();

					final EnvNode node = (EnvNode) getJtTagValues().getValueAt(rows[0], 0);
					final String name = node.getVariableName();
					final EnvironmentProperty var = new EnvironmentProperty(name, m_environment.getProperty(name), getEnvironmentDefaultProperties().getDescription(name));

					final EnvironmentVarPane pane = new EnvironmentVarPane();
					pane.setInherited(node.getStatus());
					final int option = pane.showEditor(getJtTagValues(), var, getEditMode(), getEnvironment().getEnvironmentProperties(), getEnvironmentDefaultProperties(), node.getStatus());
					if (option == JOptionPane.OK_OPTION) {
						// Handle renaming...
						if (var.toBeDeleted()){
							getEnvironment().removeProperty(name);
							fireContentsChanged();
							populateEnvironmentModel(getEnvironmentDefaultProperties(), getEnvironment());
						} else {
							if (name.equals(var.getName())) {
								getEnvironment().setProperty(var.getName(), var.getValue(), var.getDescription());
							} else {
								// The old name is recorded with the new property before removal,
								// so cleanupLocalProperties can later move values kept under the
								// old name in other environments.
								getEnvironment().addToRenameList(name, var); // has to remove and re-add
								getEnvironment().removeProperty(name);
								getEnvironment().setProperty(var.getName(), var.getValue(), var.getDescription());

								getJtTagValues().getModel().setValueAt(var.getName(), rows[0], 0);
							}
							// Cells are updated straight away so the row shows the new data before
							// the rebuild below replaces the tree.
							getJtTagValues().getModel().setValueAt(var.getValue(), rows[0], 1);
							getJtTagValues().getModel().setValueAt(var.getDescription(), rows[0], 2);

							getJtTagValues().requestFocusInWindow();
							getJtTagValues().setRowSelectionInterval(rows[0], rows[0]);

							fireContentsChanged();

							populateEnvironmentModel(getEnvironmentDefaultProperties(), getEnvironment());
						}
					}
				}
			});
		}
		return m_jbEdit;
	}

	/**
	 * Starts disabled; valueChanged turns it on when canDeleteValues accepts the selection.
	 */
	public JButton getJbDelete() {
		if (m_jbDelete == null) {
			m_jbDelete = new JButton( GHMessages.AbstractEnvironmentPanel_delete );
			m_jbDelete.setToolTipText( GHMessages.AbstractEnvironmentPanel_delete_tooltip );
			m_jbDelete.setEnabled(false);
			m_jbDelete.setMnemonic( GHMessages.AbstractEnvironmentPanel_delete_mnemonic.charAt(0) );
			m_jbDelete.addActionListener(new ActionListener() {
				@Override
				@SuppressWarnings("unchecked")
				public void actionPerformed(final ActionEvent e) {
					deleteEnvironmentVariable();
				}
			});
		}
		return m_jbDelete;
	}


	/**
	 * Rows are sorted so rows[0] is the topmost selected row. Only leaf rows are collected, and
	 * container rows are ignored. Names known to the base defaults are listed one per quoted line
	 * for the confirmation, and confirmDeleteBase decides whether to ask at all; the count chooses
	 * the singular or plural message. Returns the removed names, or an empty list when the user
	 * declines.
	 */
	protected ArrayList<String> deleteEnvironmentVariable() {
		ArrayList<String> variableNames = new ArrayList<String>();
		final int[] rows = getJtTagValues().getSelectedRows();
		Arrays.sort(rows);


		final ArrayList<EnvNode> nodes = new ArrayList<EnvNode>();
		final StringBuffer baseNodes = new StringBuffer();
		int baseCount = 0;

		for (int i=0;i<rows.length;i++) {
			final EnvNode node = (EnvNode) getJtTagValues().getModel().getValueAt(rows[i], 0);

			if (node.isLeaf()){
				if (getEnvironmentDefaultProperties().containsProperty(node.getVariableName())) {
					baseNodes.append("\'" + node.getVariableName() + "\'\n"); //$NON-NLS-1$ //$NON-NLS-2$
					baseCount ++;
					nodes.add(node);
				} else if (getEnvironment().containsProperty(node.getVariableName())) {
					nodes.add(node);
				}
			}
		}


		// Stays true when nothing in the selection belongs to the base or no confirmation is
		// wanted.
		boolean doDelete = true;
		if (baseNodes.length() > 0){
			if (confirmDeleteBase()) {
				String message = null;
				if (baseCount == 1) {
					message = MessageFormat.format( GHMessages.AbstractEnvironmentPanel_youAreAbout1, baseNodes.toString());
				} else {
					message = MessageFormat.format(GHMessages.AbstractEnvironmentPanel_youAreAbout2, baseNodes.toString());
				}

				doDelete = JOptionPane.showConfirmDialog(getComponent(), message, GHMessages.AbstractEnvironmentPanel_confirmDelete, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			}
		}

		if (doDelete) {

			for (final EnvNode node : nodes) {
				final String name = node.getVariableName();

				getEnvironmentTagsModel().removeNode(node);

				// Removes the name from the base defaults as well as the current environment, so
				// it disappears from the tree for every environment.
				getEnvironmentDefaultProperties().removeProperty(name);
				getEnvironment().removeProperty(name);

				variableNames.add(name);
			}

			getJtTagValues().requestFocusInWindow();

			// Keeps the selection near the deleted rows: with rows {5} and five rows left
			// afterwards, row 4 is selected.
			int rowSelection = rows[0];
			if (rowSelection >= getJtTagValues().getRowCount()) {
				rowSelection = getJtTagValues().getRowCount()-1;
			}
			getJtTagValues().setRowSelectionInterval(rowSelection, rowSelection);


			fireContentsChanged();

			populateEnvironmentModel(getEnvironmentDefaultProperties(), getEnvironment());
		}
		return variableNames;
	}

	protected abstract boolean confirmDeleteBase();

	public Project getProject() {
		return m_project;
	}

	/**
	 * Built on first call. It registers this panel as selection listener, installs the transfer
	 * handler with the drag handler that starts exports, and adds a popup adapter; a left double
	 * click reuses the Edit button's action.
	 */
	public JTreeTable getJtTagValues() {
		if ( m_jtTagValues == null ) {
			m_jtTagValues = new JTreeTable(getEnvironmentTagsModel());
			m_jtTagValues.getTree().setShowsRootHandles(false);
			m_jtTagValues.getSelectionModel().addListSelectionListener(this);

			m_jtTagValues.setTransferHandler(new EnvironmentPanelTransferHandler(this));
			DragHandler handler = new DragHandler();
			m_jtTagValues.addMouseMotionListener(handler);
			m_jtTagValues.addMouseListener(handler);

			m_jtTagValues.addMouseListener( new PopupAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e) {

					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
						getJbEdit().doClick();
					}
				}
				@Override
				protected void popupPressed(final MouseEvent e) {
					// The popup is offered only while the tab pane is enabled, matching the
					// buttons that syncEnabled disables.
					if (getComponent().isEnabled()) {
						final JPopupMenu menu = new JPopupMenu();
						buildMenu(menu, e.getComponent());

						menu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			} );

			// The Delete key checks canDeleteValues itself because it does not go through the
			// Delete button.
			m_jtTagValues.getActionMap().put("DELETE", new AbstractAction() { //$NON-NLS-1$
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (canDeleteValues(m_jtTagValues.getSelectedRows())) {
						deleteEnvironmentVariable();
					}
				}
			});
			m_jtTagValues.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DELETE"); //$NON-NLS-1$
			setRenderers(this.m_jtTagValues);
		}
		return m_jtTagValues;
	}

	/**
	 * Mode passed to the edit dialog; subclasses override it to open the editor differently.
	 */
	protected int getEditMode() {
		return 2;
	}

	/**
	 * The tree column's renderer gets the base defaults; all other columns use ValueRenderer.
	 */
	protected void setRenderers(JTreeTable table) {
		table.getTree().setCellRenderer(new TagNameRenderer(getEnvironmentDefaultProperties()));
		table.setDefaultRenderer(Object.class, new ValueRenderer());
	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// Skips intermediate events of a drag selection, so button states update once for the
		// settled selection.
		if (e.getValueIsAdjusting()) {
			return;
		}
		
		final int[] rows = getJtTagValues().getSelectedRows();
		updateButtonStates(rows);
	}

	/**
	 * Leaves button states alone while the tab pane is disabled, so the state set by syncEnabled
	 * is not overridden.
	 */
	protected void updateButtonStates(final int[] rows) {
		if (getComponent().isEnabled()) {
			// Only a single selected leaf can be edited
			boolean isEditable = false;
			if(rows.length == 1){
				final EnvNode node = (EnvNode) getJtTagValues().getValueAt(rows[0], 0);
				isEditable = node.isLeaf();
			}

			getJbEdit().setEnabled(isEditable);

			getJbDelete().setEnabled(canDeleteValues(rows));
		}
	}

	protected abstract boolean canDeleteValues(int[] rows);

	/**
	 * Created on first use with an empty root named ROOT_NAME; populateEnvironmentModel later
	 * replaces the root rather than the model.
	 */
	public EnvironmentTagsModel getEnvironmentTagsModel() {
		if (m_environmentTagsModel == null) {
			m_environmentTagsModel = createNewModel(null);
		}
		return m_environmentTagsModel;
	}

	/**
	 * A null node is replaced by a fresh root named ROOT_NAME.
	 */
	protected EnvironmentTagsModel createNewModel(EnvNode envNode) {
		if (envNode == null) {
			envNode = new EnvNode(ROOT_NAME);
		}
		return new EnvironmentTagsModel(envNode);
	}

	/**
	 * Names of the current environment come first, followed by base names not yet present. For
	 * example, current {a, x} and base {a, b} give [a, x, b]. Outside the base environment, names
	 * missing from the base are removed from the current environment first. Each name is tokenized
	 * into a new root, and the root is then set on the model and fully expanded.
	 */
	protected void populateEnvironmentModel(final Environment baseEnvironment, final Environment currentEnvironment) {
		final EnvNode root = new EnvNode(ROOT_NAME);

		final ArrayList<String> variableNames = new ArrayList<String>();
		final ArrayList<String> baseVarNames = new ArrayList<String>();

		final Iterable<EnvironmentProperty> vars = currentEnvironment.getEnvironmentProperties();
		for (final EnvironmentProperty var : vars) {
			variableNames.add(var.getName());
		}
		final Iterable<EnvironmentProperty> baseVars = baseEnvironment.getEnvironmentProperties();
		for (final EnvironmentProperty var : baseVars) {
			baseVarNames.add(var.getName());
		}

		for (EnvironmentProperty var : baseVars){
			if (!variableNames.contains(var.getName())){
				variableNames.add(var.getName());
			}
		}
			
		if (!currentEnvironment.getName().equals(EnvironmentConstants.BASE_ENVIRONMENT_NAME)){
			cleanupLocalProperties(variableNames, baseVarNames, currentEnvironment);
		}

		for (final String variable : variableNames) {
			TokenizerUtils.generateTokenisedStructure(this, root, variable, "/"); //$NON-NLS-1$
		}

		getEnvironmentTagsModel().setRoot(root);

		X_expandAll(root);
	}

	/**
	 * Runs for each name unknown to the base. If the base rename list has an entry for that old
	 * name, its value is first copied to the new name with the entry's description, and in every
	 * case the old name is removed from the environment passed in.
	 */
	private void cleanupLocalProperties(ArrayList<String> variableNames, ArrayList<String> baseVarNames, Environment currentEnvironment) {
		for (final String var : variableNames) {
			if (!baseVarNames.contains(var)) {
				if (getEnvironmentDefaultProperties().getRenameList().containsKey(var)) {
					// move the value over to the renamed property
					currentEnvironment.setProperty(getEnvironmentDefaultProperties().getRenameList().get(var).getName(), currentEnvironment.getProperty(var), getEnvironmentDefaultProperties().getRenameList().get(var).getDescription());
					currentEnvironment.removeProperty(var);
				} else {
					currentEnvironment.removeProperty(var);
				}
			}
		}
	}

	/**
	 * Recursively expands each node of the subtree, leaves included, so the whole rebuilt tree is
	 * visible.
	 */
	private void X_expandAll(final EnvNode parent) {
		final TreePath path = X_createTreePath(parent);
		getJtTagValues().getTree().expandPath(path);

		for (int i=0;i<parent.getChildCount();i++) {
			final EnvNode node = parent.getChild(i);
			X_expandAll(node);
		}
	}

	/**
	 * Builds the TreePath from the model's list of nodes, root first; an empty list gives null.
	 */
	private TreePath X_createTreePath(final EnvNode node) {
		TreePath path = null;
		final ArrayList<EnvNode> nodes = ((EnvironmentTagsModel) getJtTagValues().getTree().getModel()).createPath(node);
		for (final EnvNode  pathNode : nodes) {
			if (path == null) {
				path = new TreePath(pathNode);
			} else {
				path = path.pathByAddingChild(pathNode);
			}
		}
		return path;
	}

	/**
	 * Only nodes with children add their name followed by "/", and the root, which has no parent,
	 * adds nothing. For a leaf in container "db" under the root the result is "db/", and for the
	 * container "db" itself it is also "db/".
	 */
	protected String calculatePathFromNode(final EnvNode node) {
		String currentPath = ""; //$NON-NLS-1$
		if (node.getParent() == null) {
			return currentPath;
		}
		if (node.getChildCount() > 0) {
			currentPath = node.getName() + "/"; //$NON-NLS-1$
		}
		currentPath = calculatePathFromNode(node.getParent()) + currentPath;
		return currentPath;
	}

	/**
	 * Finds the node through the tree row because table cells get only plain values. Leaves that
	 * exist only in the base and have a null value show the undefined text. Selected rows draw
	 * text in the table background colour.
	 */
	private class ValueRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			final TreePath path = getJtTagValues().getTree().getPathForRow(row);
			final EnvNode node = (EnvNode) path.getLastPathComponent();

			switch (node.getStatus()) {
				case EXISTS_IN_BASE_BUT_NOT_IN_FILE:
					if ((node.getChildCount() == 0) && (value == null)) {
						setText(UNDEFINED_VALUE);
					}

					if (isSelected) {
						setForeground(table.getBackground());
					} else {
						setForeground(table.getForeground());
					}
					break;

				case EXISTS_IN_FILE_AND_BASE:
				default:
					if (isSelected) {
						setForeground(table.getBackground());
					} else {
						setForeground(table.getForeground());
					}
					break;
			}
			return this;
		}
	}

	/**
	 * Remembers the press, and once the pointer moves more than 5 pixels on either axis over a
	 * tree row it starts a COPY export. For example, a press at (10,10) and a drag to (13,17) give
	 * dy 7, which starts the drag. Both events are consumed.
	 */
	private class DragHandler extends MouseAdapter {
		MouseEvent m_firstMouseEvent;

		@Override
		public void mouseDragged(final MouseEvent e)  {
			if (m_firstMouseEvent != null) {
				e.consume();

				final int dx = Math.abs(e.getX() - m_firstMouseEvent.getX());
				final int dy = Math.abs(e.getY() - m_firstMouseEvent.getY());
				// Arbitrarily define a 5-pixel shift as the
				// official beginning of a drag.

				if ((dx > 5) || (dy > 5)) {
					// This is a drag, not a click.
					final Point loc = e.getPoint();
					// Gets the path for the location of the drag occurred on the tree
					final TreePath destinationPath = getJtTagValues().getTree().getPathForLocation(loc.x, loc.y);

					if (destinationPath != null) {
						final TransferHandler h = getJtTagValues().getTransferHandler();
						h.exportAsDrag(getJtTagValues(), e, TransferHandler.COPY);
					}
				}
			}
		}

		@Override
		public void mousePressed(final MouseEvent e) {
			m_firstMouseEvent = e;
			e.consume();
		}
	}
	
	/**
	 * Bundles a component and its scrolling flag for buildPanel and addTab; a null component
	 * yields a disabled placeholder tab.
	 */
	public static TabHolderWithMetaInfo createTabHolder(final JComponent component, final boolean selfScrolling) {
		return new TabHolderWithMetaInfo() {
			
			@Override
			public JComponent getTab() {
				return component;
			}
			
			@Override
			public boolean isSelfScrolling() {
				return selfScrolling;
			}
		};
	}
	
	/**
	 * isSelfScrolling true tells addTab not to wrap the component in a JScrollPane.
	 */
	public interface TabHolderWithMetaInfo {
		JComponent getTab();
		boolean isSelfScrolling();
	}
}
