/*
 * Edits a project's environments as one Swing panel: a table of environments on the left and, on
 * the right, a name field and the editor for the one selected row. The table model is built once
 * from the base environment plus every "environment_resource" item in the application model, and
 * each row carries a state (UNMODIFIED, MODIFIED, ADDED, DELETED) and an optional pending new
 * name. Edits, renames, creations and visibility toggles only change the table model until
 * applyChanges runs. applyChanges then validates renames, moves renamed base properties into the
 * other environments, and writes each row back to the application model or project properties
 * according to its state. Selection changes drive X_rebuildEditorPanel, which saves and disposes
 * the previous editor before showing the next.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditor;
import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.environment.model.EnvironmentConstants;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.environment.ui.AbstractEnvironmentPanel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.ChangeSelectedVisibleAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.CloneAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.CreateNewAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.DeleteAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.UseEnvironmentAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionExecution;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;

public class WorkspaceEnvironmentsEditor extends JPanel implements ResourceViewerListener, PropertyChangeListener {
	/**
	 * Error text shown by the permission check in createNewEnvironment when the user may not
	 * create environments.
	 */
	private static final String CREATE_ENVIRONMENTS_PERMISSION_MSG = GHMessages.WorkspaceEnvironmentsManager_currentUserDoesNotPermission;

	/**
	 * Created lazily by X_getEnvironmentTable; every access goes through that method so the table
	 * and its listeners exist exactly once.
	 */
	private EnvironmentTable m_envTable;
	
	private CreateNewAction m_createNewAction ;
	private CloneAction m_cloneAction;
	private DeleteAction m_removeAction;
	private UseEnvironmentAction m_useEnvironmentAction;

	/**
	 * Holds whichever viewer or placeholder X_rebuildEditorPanel last installed; it is emptied on
	 * each rebuild.
	 */
	private final JPanel m_jpEditorPanel = new JPanel(new BorderLayout());
	/**
	 * Editable name of the selected row; typing here only fills that row's new-name buffer, the
	 * real rename happens in applyChanges.
	 */
	private final JTextField m_jtfNameField = new JTextField();

	/**
	 * ID of the base row, which is the first row of the model and is treated specially for
	 * renaming, saving and change propagation.
	 */
	private String m_baseEnvironmentID;
	/**
	 * Editor for the selected row, or null when no row or no resource is selected.
	 */
	private EnvironmentEditor m_environmentEditor;
	private InUseEnvironmentLabel m_activeEnvironmentLabel;
	private final Project m_project;
	/**
	 * Snapshot of the model rows taken by applyChanges and read by environmentExistsInModel.
	 */
	private List <EnvironmentObject> environmentNamesInModel; 
	private EnvironmentTableModel m_envTableModel;
	
	/**
	 * Creates, looks up and adds environments outside the GUI; this panel subclasses it to supply
	 * the parent environment.
	 */
	private HeadlessEnvironmentManager m_headless;
	
	public WorkspaceEnvironmentsEditor(Project project) {
		m_project = project;		
		// The parent is looked up at call time from the base row of the table model, so it follows
		// whatever resource the base row holds rather than a copy taken here.
		m_headless = new HeadlessEnvironmentManager(project) {
			@Override
			DefaultPropertiesEnvironment getParentEnvironment() {
				return m_envTableModel.getEnvironment(m_baseEnvironmentID).getResource().getEnvironment();
			}			
		};
		// The base resource is built first because its ID marks the base row and its environment
		// becomes the parent of every other row.
		EnvironmentEditableResource base = m_headless.createBaseEnvironment();
		m_baseEnvironmentID = base.getID();
		// The model must exist before the actions, which take the table, and the table is
		// constructed from this model.
		m_envTableModel = X_constructEnvironmentTableModel(base);
		X_initActions();
		X_buildPanel();
		// Buttons are enabled and the editor area filled only after the table exists, since both
		// read its selection.
		X_updateButtonPanel();
		X_rebuildEditorPanel();
	}

	EnvironmentTableModel X_constructEnvironmentTableModel(EnvironmentEditableResource base) {	
		// Local name only; this builds a fresh model and does not touch the field of the same
		// name.
		EnvironmentTableModel m_envModel = new EnvironmentTableModel();	
		// The base is added first, at state UNMODIFIED. X_setNameFieldEnabledState treats row 0 as not
		// renameable.
		m_envModel.addEnvironment(new EnvironmentObject(base.getID(), GHMessages.WorkspaceEnvironmentsManager_defaultProp, base, EnvironmentObject.UNMODIFIED, false, true));
		
		// Construct model containing base environment & all others defined in the workspace
		IApplicationModel applicationModel = m_project.getApplicationModel();
		// ID of the environment the project currently uses; it may be null when none is selected.
		String currentEnvID = m_project.getEnvironmentRegistry().getEnvironmentID();
		for (IApplicationItem applicationItem : applicationModel.getItemsOfType("environment_resource")) {
			// Strips the ".ghe" suffix for display; for example an item named "Dev.ghe" shows as
			// "Dev". replaceAll takes a regex, so every occurrence is removed.
			String name= applicationItem.getName().replaceAll("\\.ghe", "");
			EnvironmentEditableResource editableResource = (EnvironmentEditableResource) applicationModel.getEditableResource(applicationItem.getID());
			// Links each workspace environment to the base so values it does not define are taken
			// from the base.
			editableResource.setParentEnvironment(base.getEnvironment());
			String newEnvID = applicationItem.getID();
			// Rows are visible unless the user profile lists them as hidden; the in-use
			// environment is forced visible below even when listed.
			boolean isVisible = !UserProfile.getInstance().getHiddenEnvironments().contains(newEnvID);
			if (newEnvID.equals(currentEnvID)) {
				isVisible = true;
			}
			EnvironmentObject temp = new EnvironmentObject(newEnvID, name, editableResource, EnvironmentObject.UNMODIFIED, isVisible);
			m_envModel.addEnvironment(temp);
		}
		// now mark the environment currently in use
		if (currentEnvID != null) {
			// Marks the in-use row only when the project names one.
			m_envModel.setInUseEnvironment(currentEnvID);
		}
		return m_envModel;
	}

	private Project getProject() {
		return m_project;
	}

	public void setFocus() {
		// Lazily creates the table if needed before giving it focus.
		X_getEnvironmentTable().requestFocusInWindow();
	}

	public void switchToDocumentation() {
		// Does nothing when no environment is selected.
		if (m_environmentEditor != null) {
			m_environmentEditor.switchToDocumentation();
		}
	}

	public boolean applyChanges() {
		// The open editor is saved before any validation, so this save stays done even if the
		// rename check below returns false.
		if (m_environmentEditor != null && m_environmentEditor.isDirty()) {		
			// If the current environment is dirty, save it.
			m_environmentEditor.doSave();
		}
		// Must be set before the loop below, because environmentExistsInModel reads this field.
		environmentNamesInModel=m_envTableModel.getModel();
		// first check to see if any of the renamed environments exist
		for (EnvironmentObject environment : m_envTableModel.getModel()) {
			String newName = environment.getNewNameBuffer();
			// Names are compared ignoring case, so a buffer of "dev" for an environment called
			// "Dev" counts as no rename and is not checked for clashes.
			if (newName!=null && !newName.equalsIgnoreCase(environment.getName())) {
				// set for removal
				if ((m_headless.isEnvironmentDefined(newName) || environmentExistsInModel(newName)) && environment.getState() != EnvironmentObject.DELETED) { 
					showEnvironmentExistsError(newName); 
					return false;
				} 
			  
			}
		}	
		
				
		Collection<String>propsInBase=null;
		HashMap<String,EnvironmentProperty>renameList=null;
		// Collects the IDs of all rows, including deleted ones, that the user has unticked as
		// visible.
		List<String> hiddenEnvironments = new ArrayList<String>();
		// test renaming of defaults props ghe to check for props not in default and remove if they arent
		for (EnvironmentObject env : m_envTableModel.getModel()) {
			// propsInBase and renameList stay null until the row named as the default has been
			// processed at the end of its iteration, so only rows after the base in model order
			// are pruned, and the base row never is.
			if (!env.getName().equals(GHMessages.WorkspaceEnvironmentsManager_defaultProp) && propsInBase!=null ){
				// check if localenv has props not in base env and remove them if they are not in the list of renames for default.ghe
				   Collection<String> localProps = new ArrayList<String>(env.getResource().getEnvironment().getPropertyNames());
					 for (String name : localProps ) 
						if (!propsInBase.contains(name)) {
						  // A property missing from the base that the base's rename list holds
						  // under this old name is moved to the new name, keeping its value and
						  // taking the renamed description. Any other property missing from the
						  // base is dropped. Either way an unmodified environment is marked
						  // MODIFIED, so it is saved by the switch below; an added one or one set
						  // for removal keeps its state.
						  if (renameList.containsKey(name)) {
							// change environment property name and description to that in list
							env.getResource().getEnvironment().setProperty(renameList.get(name).getName(), env.getResource().getEnvironment().getProperty(name), renameList.get(name).getDescription());
							// The old name is removed only after its value has been read and
							// stored under the new name.
							env.getResource().getEnvironment().removeProperty(name);
							if (env.getState() == EnvironmentObject.UNMODIFIED) env.setState(EnvironmentObject.MODIFIED);
						  } else {
							env.getResource().getEnvironment().removeProperty(name);
							if (env.getState() == EnvironmentObject.UNMODIFIED) env.setState(EnvironmentObject.MODIFIED);
						  }
						} 
			}
			// UNMODIFIED rows fall through the switch and are not written back at all.
			switch (env.getState()) {
				case EnvironmentObject.MODIFIED:
					// For the base row this saves into the project properties rather than the
					// application model.
					X_updateItemInApplicationModel(env.getId());
					break;
				case EnvironmentObject.ADDED:
					X_addItemToApplicationModel(env.getId());
					break;
				case EnvironmentObject.DELETED:
					X_removeItemFromApplicationModel(env.getId());
					break;
			}
			if (!env.isVisible()) {
				hiddenEnvironments.add(env.getId());
			}
			
			// reset props and renames for next iteration
			if (env.getName().equals(GHMessages.WorkspaceEnvironmentsManager_defaultProp)) {
				// The base's property names and rename list are captured here so that every later
				// row is pruned against them.
				propsInBase=env.getResource().getEnvironment().getPropertyNames();
				renameList=env.getResource().getEnvironment().getRenameList();
			}
		}
		// Hidden IDs are written to both the user profile and the environment registry so both
		// agree.
		UserProfile.getInstance().setHiddenEnvironments(hiddenEnvironments);
		getProject().getEnvironmentRegistry().setHiddenEnvironments(hiddenEnvironments);
		String inUseEnvironmentID = m_envTableModel.getInUseEnvironmentID();
		if (inUseEnvironmentID != null) {
			// The registry is only updated when the in-use choice actually differs from its
			// current value.
			if (!inUseEnvironmentID.equals(getProject().getEnvironmentRegistry().getEnvironmentID())) {
				getProject().getEnvironmentRegistry().setEnvironmentID(inUseEnvironmentID);
			}
		}
		return true;
	}

	public void setSelectedEnvironment(String environmentID) {
		if (environmentID == null) {
			// A null ID selects the base row.
			environmentID = m_baseEnvironmentID;
		}
		
		// The row index is used as both ends of the interval, giving a single-row selection that
		// triggers the selection listener.
		int pos = m_envTableModel.indexOf(environmentID);
		X_getEnvironmentTable().getSelectionModel().setSelectionInterval(pos, pos);
	}

	public EditableResource getCachedResource(String selectedID) {
		EnvironmentObject environment = m_envTableModel.getEnvironment(selectedID);
		// Returns null for an ID that has no row in the table.
		if (environment == null) {
			return null;		
		} else {
			return environment.getResource();
		}
	}

	public String getBaseEnvironmentID() {
		return m_baseEnvironmentID;
	}
	

	
	public void createNamedEnvironment(String name, EditableResource clone) {
		// check that it doesn't exist first if it does display an error
		for (EnvironmentObject environment : m_envTableModel.getModel()) {
			// Checked against the current names of the rows, ignoring case, so "QA" is refused
			// when "qa" exists; a null name skips this check.
			if (name != null && name.equalsIgnoreCase(environment.getName())) { 
				showEnvironmentExistsError(name);
				return; 
			}
		}
		
		EnvironmentEditableResource resource;
		try {
			resource = m_headless.newEnvironment(name, clone);
		} catch (HeadlessEnvironmentManager.EnvironmentNameClashException e) {
			showEnvironmentExistsError(name);
			return;
		}
		
		// A new row is ADDED and visible. It is written to the application model only by
		// applyChanges.
		m_envTableModel.addEnvironment(new EnvironmentObject(resource.getID(), name, resource, EnvironmentObject.ADDED, true) );
		// Selecting the new row rebuilds the editor panel so the new environment opens at once.
		setSelectedEnvironment(resource.getID());
	}
	
	private boolean environmentExistsInModel (String newName) {
		// Case-insensitive match against the names in the snapshot, not against pending new names.
		for (EnvironmentObject env : environmentNamesInModel) {
			if (env.getName().equalsIgnoreCase(newName)) { return true;}
		}
		return false;
		
	}
	

	public void resourceChanged(ResourceViewerEvent event) {
		String id = event.getResource().getID();
		// A change to any non-base environment also fires a change for the base row, so both are
		// marked MODIFIED. The recursive call carries the base ID and so stops after one level.
		if (!id.equals(m_baseEnvironmentID)) {
			// Propogate to base
			resourceChanged(new ResourceViewerEvent(event.getSource(), m_envTableModel.getEnvironment(m_baseEnvironmentID).getResource()));
		}
		
		int state = m_envTableModel.getEnvironment(id).getState();
		// mark an unchanged environment as changed
		if (state==EnvironmentObject.UNMODIFIED) {
			m_envTableModel.changeEnvironmentState(id, EnvironmentObject.MODIFIED);
		}
	}

	public void viewerDisposed(ResourceViewerEvent event) {
	}

	private void X_initActions() {
		m_createNewAction = new CreateNewAction(this);
		m_cloneAction = new CloneAction(X_getEnvironmentTable() , this);
		// The delete action is given the base ID, which it uses to identify the base row.
		m_removeAction = new DeleteAction(X_getEnvironmentTable() , m_baseEnvironmentID);
		m_useEnvironmentAction = new UseEnvironmentAction(X_getEnvironmentTable() , getProject(),this);
		// Shows the registry's in-use environment from the start; later changes reach it through
		// propertyChange.
		m_activeEnvironmentLabel = new InUseEnvironmentLabel(m_envTableModel);
		m_activeEnvironmentLabel.setInUseEnvironment(getProject().getEnvironmentRegistry().getEnvironmentID());
	}

	private void X_buildPanel() {
	
		X_getEnvironmentTable();
		// The arrow keys move between the editor's tabs while the table has focus; see
		// ShiftTabView.
		X_getEnvironmentTable() .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "RIGHT PANE");
		X_getEnvironmentTable().getActionMap().put("RIGHT PANE", new ShiftTabView(1));
		X_getEnvironmentTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "LEFT PANE");
		X_getEnvironmentTable() .getActionMap().put("LEFT PANE", new ShiftTabView(-1));
		X_getEnvironmentTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SPACE SELECT");
		// Space toggles the visibility of the selected rows; the action is given the base ID.
		X_getEnvironmentTable().getActionMap().put("SPACE SELECT", new ChangeSelectedVisibleAction(X_getEnvironmentTable(), m_baseEnvironmentID, ChangeSelectedVisibleAction.TYPE.Toggle));
		// bind the Delete key to the remove action
		X_getEnvironmentTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DELETE");
		X_getEnvironmentTable().getActionMap().put("DELETE", m_removeAction);
		
		final CommandBar panel = new CommandBar();
		panel.setFloatable(false);
		panel.add(m_createNewAction);
		panel.add(m_cloneAction );
		panel.add(m_removeAction );
		panel.addSeparator();
		panel.add(m_useEnvironmentAction );
		panel.add(m_activeEnvironmentLabel);

		m_jpEditorPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		
		// Two columns for the label and the field with a 5-pixel gap, and two rows for the name
		// line and the editor with a 2-pixel gap.
		final JPanel mainPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 2, TableLayout.FILL}}));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(2, 6, 0, 6));
		mainPanel.add(new JLabel(GHMessages.WorkspaceEnvironmentsManager_name), "0,0");
		// Stays disabled until X_setNameFieldEnabledState runs for a selection that allows
		// renaming.
		m_jtfNameField.setEnabled(false);
		m_jtfNameField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				// Ignore
			}
			public void insertUpdate(DocumentEvent e) {
				X_updateEnvironment(e);
			}
			public void removeUpdate(DocumentEvent e) {
				X_updateEnvironment(e);
			}	
			
			private void X_updateEnvironment(DocumentEvent e) {
				String currEnvID = m_environmentEditor.getResource().getID();
				// Edits to the base row's name are never buffered.
				if (currEnvID != m_baseEnvironmentID) {
					try {
						// The whole document text is read, not just the changed part, so the
						// buffer always holds the full name.
						String newName = e.getDocument().getText(0, e.getDocument().getLength());
						EnvironmentObject env = m_envTableModel.getEnvironment(currEnvID);
						// An empty field or a name equal to the current one leaves the buffer as
						// it was; otherwise the editor is marked dirty so the change is saved like
						// any other edit.
						if (!newName.equals("") && !env.getName().equals(newName)) {
							env.setNewNameBuffer(newName);
							m_environmentEditor.fireDirty();
						}

					} catch (BadLocationException ex) {
					}
				}
			}
		});
		
		mainPanel.add(m_jtfNameField, "2,0");		
		// The editor spans all three columns of the second layout row.
		mainPanel.add(m_jpEditorPanel, "0,2,2,2");
		
		
		JScrollPane scrollPane = new JScrollPane(X_getEnvironmentTable());
		scrollPane.setMinimumSize(new Dimension(260, 100));
		scrollPane.setPreferredSize(new Dimension(260, 100));
		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollPane, mainPanel);
		setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, 2, TableLayout.FILL}}));
		add(panel, "0,0");
		add(split, "0,2");
			
		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Ctrl (or the platform's equivalent) plus N, L, D or U trigger the new, clone, remove and
		// use actions anywhere inside this panel.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyUtils.getPortableControlDownMask()), "action.new");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyUtils.getPortableControlDownMask()), "action.clone");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyUtils.getPortableControlDownMask()), "action.remove");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyUtils.getPortableControlDownMask()), "action.use");
		ActionMap actionMap = getActionMap();
		actionMap.put("action.new", m_createNewAction);
		getActionMap().put("action.clone", m_cloneAction);
		getActionMap().put("action.remove", m_removeAction);
		getActionMap().put("action.use", m_useEnvironmentAction);
		
		// Lets the label and buttons follow when another row is marked as in use.
		m_envTableModel.addInUseEnvironmentChangeListener(this);
	}

	private EnvironmentTable X_getEnvironmentTable() {
		if (m_envTable == null) {
			m_envTable = new EnvironmentTable(m_envTableModel , this, getProject());
			m_envTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					X_updateButtonPanel();
					// With several rows selected, only the buttons are updated; the editor keeps
					// showing the previously selected environment.
					if (m_envTable.getSelectedRowCount() <= 1) {
						X_rebuildEditorPanel();						
						X_setNameFieldEnabledState();
					}
				}
			});
			m_envTableModel.addTableModelListener(new TableModelListener() {		
				public void tableChanged(TableModelEvent e) {
					// Column 1 is repacked whenever the model changes, for example after a rename
					// or an added row.
					X_resizeColumnWidth();
				}			
			});
			X_resizeColumnWidth();
		}
		return m_envTable;
	}

	private void X_resizeColumnWidth() {
		GeneralGUIUtils.packColumn(m_envTable, 1, 4, -1);
		TableColumn column = m_envTable.getColumnModel().getColumn(1);
		// Setting the width as well as the preferred width applies the packed size straight away.
		column.setWidth(column.getPreferredWidth());
	}

	private void X_rebuildEditorPanel() {
		m_jpEditorPanel.removeAll();

		int selectionContext = -1; // Tab index to restore after rebuilding, -1 if none.
		if (m_environmentEditor != null) {
			// Unsaved edits are saved before the old editor is disposed, so moving to another row
			// never drops them.
			if (m_environmentEditor.isDirty()) {
				m_environmentEditor.doSave();
			}
			m_environmentEditor.removeResourceViewerListener(this);
			// The open tab index is kept so the same tab can be shown in the next environment's
			// editor.
			selectionContext = m_environmentEditor.getEnvironmentPanel().getTabs().getSelectedIndex();
			m_environmentEditor.dispose();
			m_environmentEditor = null;
		}

		String message = null;
		if (m_envTable.getSelectedRowCount() > 0) {
			EnvironmentObject selectedEnvironment = m_envTableModel.getEnvironment(m_envTable.getSelectedRow());
			EditableResource editableResource = selectedEnvironment.getResource();
			if (editableResource != null) {
				// The editor is assigned before the name field is filled, because setText fires
				// the document listener, which reads m_environmentEditor.
				m_environmentEditor = (EnvironmentEditor) editableResource.getResourceViewer();
				m_environmentEditor.addResourceViewerListener(this);
				JComponent viewerComponent = m_environmentEditor.getViewerComponent(m_jpEditorPanel);
				m_jpEditorPanel.add(viewerComponent);
				// A pending rename is shown in preference to the stored name.
				String name = selectedEnvironment.getNewNameBuffer();
				if (name == null) { name = selectedEnvironment.getName(); }
				m_jtfNameField.setText(name);
			} else {
				message = GHMessages.WorkspaceEnvironmentsManager_noEnvAvailable;
			}
		} else {
			message = GHMessages.WorkspaceEnvironmentsManager_noEnvSelected;
		}

		if (message != null) {
			JPanel panel = new JPanel();
			final JLabel label = new JLabel(message);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			panel.add(label);
			m_jpEditorPanel.add(panel);
		}

		m_jpEditorPanel.validate();

		// The saved tab is restored only if the new editor has that many tabs.
		if (m_environmentEditor != null && selectionContext >= 0 && selectionContext < m_environmentEditor.getEnvironmentPanel().getTabs().getTabCount()) {
			m_environmentEditor.getEnvironmentPanel().getTabs().setSelectedIndex(selectionContext);
		}
	}

	private void X_setNameFieldEnabledState() {
		int rowIndex = m_envTable.getSelectedRow();
		// Row 0 is the base and is never renameable; with no selection getSelectedRow returns -1,
		// the first test fails and getEnvironment is not called. Rows set for removal cannot be
		// renamed either.
		m_jtfNameField.setEnabled((rowIndex > 0) && !m_envTableModel.getEnvironment(rowIndex).isSetForRemoval());
	}

	private void X_updateItemInApplicationModel(String id) {
		EnvironmentObject environment = m_envTableModel.getEnvironment(id);
		EnvironmentEditableResource resource = environment.getResource();
		String name = environment.getName();
		// The base is not an application model item; its state is copied through an XML config
		// into the project's default properties environment and then the project properties are
		// saved.
		if (id.equals(m_baseEnvironmentID)) {
			// Switch the environment to be in the properties as default variables
			ProjectDefinition projectDefinition = getProject().getProjectDefinition();
			SimpleXMLConfig config = new SimpleXMLConfig();
			resource.getEnvironment().saveState(config);
			projectDefinition.getDefaultPropertiesEnvironment().restoreState(config);

			ProjectPropertiesAction.saveProjectProperties(GeneralGUIUtils.getWindowForParent(this), getProject());
		} else {
			IApplicationModel applicationModel = getProject().getApplicationModel();
			try {
				String newName = m_envTableModel.getEnvironment(id).getNewNameBuffer();
				// The rename goes ahead when the new name is not already defined or differs from
				// the current name only in case.
				if (!m_headless.isEnvironmentDefined(newName) || newName.equalsIgnoreCase(m_envTableModel.getEnvironment(id).getName())){
					if (!StringUtils.isBlankOrNull(newName)) {
						X_renameEnvironment(id, applicationModel);
					}
					

					// Remove bindings which do not exist
					List<String> removals = new ArrayList<String>();
					// A binding is dropped when either its key or its value no longer names an
					// item in the application model. Keys are collected first so the map is not
					// changed while being iterated.
					for (Map.Entry<String, String> entry : resource.getEnvironment().getBindings().entrySet()) {
						if (!applicationModel.containsItem(entry.getKey()) || !applicationModel.containsItem(entry.getValue())) {
						removals.add(entry.getKey());
						}
					}
					for (String idToRemove : removals) {
						resource.getEnvironment().removeBinding(idToRemove);
					}
						
					applicationModel.saveEditableResource(id, resource);

					// Tells the project the environment changed after it is saved.
					getProject().environmentChanged(resource.getEnvironment());
				} else {
					// Shown when the new name belongs to another environment; the row's edits are
					// then not saved.
					JOptionPane.showMessageDialog(this, MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_environmentCannotModify, name, GHMessages.WorkspaceEnvironmentsManager_environmentSameName), GHMessages.WorkspaceEnvironmentsManager_createNewEnv, JOptionPane.ERROR_MESSAGE);					
				}
			} catch (ApplicationModelException e) {
				JOptionPane.showMessageDialog(this, MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_envCouldNotBeCreated, name, e.getMessage()), GHMessages.WorkspaceEnvironmentsManager_createNewEnv, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void X_renameEnvironment(String id, IApplicationModel applicationModel) throws ApplicationModelException {
		String newName = m_envTableModel.getEnvironment(id).getNewNameBuffer();
		// If it has been renamed before applying changes, rename in the app model.
		if (!newName.equals(applicationModel.getItem(id).getName())) {
		applicationModel.renameItem(id, newName);
	}
	}

	private void X_removeItemFromApplicationModel(String id) {
		String name = m_envTableModel.getEnvironment(id).getName();
		IApplicationItem item = getProject().getApplicationModel().getItem(id);
		// When the application model has no item for this ID, no dialog is shown and nothing is
		// removed.
		if (item == null) {
			return;
		}
		
		int reply = JOptionPane.showConfirmDialog(
				this,
				MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_areYouSureYouWantToDelete, name),
				GHMessages.WorkspaceEnvironmentsManager_deleteEnv1, JOptionPane.OK_CANCEL_OPTION);
		// The item is removed only when the reply equals GeneralGUIUtils.YES_OPTION; any other
		// reply keeps it.
		if (reply == GeneralGUIUtils.YES_OPTION) {
			try {
				getProject().getApplicationModel().removeItem(id);
			} catch (ApplicationModelException e) {
				JOptionPane.showMessageDialog(this, MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_envCouldNotBeDeleted1, name, e.getMessage()), GHMessages.WorkspaceEnvironmentsManager_deleteEnv2, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void X_addItemToApplicationModel(String id) {
		EditableResource resource = m_envTableModel.getEnvironment(id).getResource();
		String newName = m_envTableModel.getEnvironment(id).getNewNameBuffer();
		// A blank or missing pending name falls back to the name entered when the row was created.
		if (StringUtils.isBlankOrNull(newName)) {
			newName = m_envTableModel.getEnvironment(id).getName();
		}
		
		try {
			m_headless.addEnvironment(newName, resource);
		} catch (ApplicationModelException e) {
			JOptionPane.showMessageDialog(this, MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_envCouldNotBeDeleted2, newName, e.getMessage()), GHMessages.WorkspaceEnvironmentsManager_createNewEnv1, JOptionPane.ERROR_MESSAGE);
		}
	}

	public void createNewEnvironment(final EnvironmentObject clone) {
		// Creation runs inside a permission check for the CREATE category; when refused, the
		// configured error dialog is shown instead.
		PermissionExecution.Routine<Void> run = X_createNewRoutine(clone);

		PermissionExecution<Void> pe = new PermissionExecution<Void>(PermissionCategory.CREATE, "com_talnoro_ghTester_permission_type_EnvironmentPermissionType_id", run);
		pe.setErrorDialogConfiguration(this, CREATE_ENVIRONMENTS_PERMISSION_MSG);
		pe.execute();
	}

	private PermissionExecution.Routine<Void> X_createNewRoutine(final EnvironmentObject clone) {
		return new PermissionExecution.Routine<Void>() {
			@Override
			public Void run() {
				String title = GHMessages.WorkspaceEnvironmentsManager_createNewEnv2;
				String text = GHMessages.WorkspaceEnvironmentsManager_envName;
				// With a clone source the dialog title and prompt name the environment being
				// cloned; otherwise a plain new-environment prompt is shown.
				if (clone != null) {
					title = GHMessages.WorkspaceEnvironmentsManager_cloneEnv;
					text = MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_cloningEnv, clone.getName());
					text += "\n\n" + GHMessages.WorkspaceEnvironmentsManager_envName;			
				}
				String name = JOptionPane.showInputDialog(WorkspaceEnvironmentsEditor.this, text, title, JOptionPane.PLAIN_MESSAGE);
				// A cancelled dialog returns null, and then nothing is created.
				if (name != null) {
					createNamedEnvironment(name, clone != null ? clone.getResource() : null);
				}
				return null;
			}
		};
	}
	
	/**
	 * Used both when creating and when applying renames, so both report a name clash in the same
	 * way.
	 */
	protected void showEnvironmentExistsError(String name) {
		JOptionPane.showMessageDialog(this, MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_envCouldNotBeCreated, name, GHMessages.WorkspaceEnvironmentsManager_environmentSameName), GHMessages.WorkspaceEnvironmentsManager_createNewEnv, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Update the button panel to reflect the current state of the editor
	 */
	private void X_updateButtonPanel() {
		// Clone
		m_cloneAction.setEnabled(m_cloneAction.shouldEnable());
		// Each action decides from the current selection and in-use state whether it applies.
		m_removeAction.setEnabled(m_removeAction.shouldEnable());
		m_useEnvironmentAction.setEnabled(m_useEnvironmentAction.shouldEnable());
	}
	
	private class ShiftTabView extends AbstractAction {
		/**
		 * +1 moves to the next tab and -1 to the previous one.
		 */
		private final int m_tabMovement;

		public ShiftTabView(int tabMovement) {
			m_tabMovement = tabMovement;
		}
		public void actionPerformed(ActionEvent e) {
			if (m_environmentEditor != null) {
				AbstractEnvironmentPanel environmentPanel = m_environmentEditor.getEnvironmentPanel();
				int newSelectionContext = environmentPanel.getTabs().getSelectedIndex() + m_tabMovement;
				// Moves outside the tab range are ignored; for example at tab 0 the left key gives
				// -1 and nothing changes.
				if (newSelectionContext >= 0 && newSelectionContext < m_environmentEditor.getEnvironmentPanel().getTabs().getTabCount()) {
					environmentPanel.getTabs().setSelectedIndex(newSelectionContext);
				}
			}		
		}		
	}
	
	private class InUseEnvironmentLabel extends JLabel {
		private final EnvironmentTableModel m_model;

		public InUseEnvironmentLabel(EnvironmentTableModel model) {
			m_model = model;
			setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));
		}

		public void setInUseEnvironment(String environmentID) {
			EnvironmentObject env = m_model.getEnvironment(environmentID);
			if (env != null && env.getName() != null) {
				// Shows the row's display name; an unknown ID or a row without a name shows the
				// no-environment text instead.
				setText(MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_currEnv2, env.getName()));
			} else {
				setText(MessageFormat.format(GHMessages.WorkspaceEnvironmentsManager_currEnv1, EnvironmentConstants.NO_ENVIRONMENT_SELECTED));
		}
			
			// Repaints the whole panel so the new label text is drawn.
			WorkspaceEnvironmentsEditor.this.repaint();
		}
	}

	public ResourceViewer getResourceViewer() {
		// Null when nothing is selected or the selected row has no resource.
		return m_environmentEditor;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {		
		// The new value is the ID of the environment now marked as in use.
		m_activeEnvironmentLabel.setInUseEnvironment((String) evt.getNewValue());
		X_updateButtonPanel();		
	}

	public void dispose() {
		if (m_environmentEditor != null) {
			// Only the current editor is disposed; the panel and table are left to Swing.
			m_environmentEditor.dispose();
		}
	}
}
