package com.talnoro.ghTester.resources.gui.testdrive;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.StoreMessageEditorPanelFactory;
import com.talnoro.ghTester.resources.testdrive.ScriptIdentifier;
import com.talnoro.ghTester.resources.testdrive.ScriptTrackedFields;
import com.talnoro.ghTester.utils.testdrive.TDConnectionManager;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

/**
 * The <code>ScriptTrackedFieldsEditor</code> is a panel which is used for Editing
 * the fields being tracked by the <code>TDScript</code>.
 *
 */
public class ScriptTrackedFieldsEditor {
	private final static Border INSETS = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    private final TagDataStore m_store;

    private final Project m_project;
    
    private MessageEditorPanel m_messagePanel;

    /**
     * Creates a new <code>ScriptTrackedFieldsEditor</code> for editing the
     * <code>TrackedMessage</code> which the <code>TDScript</code> will track
     * during its run.
     * 
     * @param parent
     *            the parent component of the editor.
     * @param project
     *            the project the editor works in.
     * @param tds
     *            the tag data store used by the editor.
     */
    public ScriptTrackedFieldsEditor(Component parent, Project project, TagDataStore tds) {
        m_project = project;
        m_store = tds;

        // Both fields must be assigned before this call, because the panel setup reads m_project
        // and m_store.
        X_initGUI(parent);
    }

    /**
     * Initialises this editor's components
     */
    private void X_initGUI(Component parent) {

    	final StoreMessageEditorPanelFactory factory = new StoreMessageEditorPanelFactory();
    	// The same map goes to the store editor and to every field editor's type mediator, so both
    	// work from one shared map.
    	final ObservableMap info = new ObservableMap();
    	m_messagePanel = factory.createStoreEditor(parent, m_project, m_store, new FieldEditorProvider() {
    		@Override
    		public FieldEditor createFieldEditor() {
    			return new DefaultFieldEditor(UserProfile.getInstance(), 
    					m_store, 
    					new DefaultTypeMediator(info), 
    					factory, 
    					null, null, new ProjectBaseDirectory(m_project),
    					new FieldActionCategory[] {FieldActionCategory.STORE} );
    		}
    	}, info);

        m_messagePanel.setBorder(INSETS);
    }

    /**
     * Obtains the panel being used by this editor.
     * 
     * @return the panel being used by this editor.
     */
    public Component getPanel() {
        return m_messagePanel;
    }

    /**
     * Updates the ScriptTrackedFields to have all the most up to date changes
     * to the database. The changes are taken from the database
     * 
     * @param script
     *            the script to use in the update
     */
    public void syncWithDatabase(TestDriveConnection connection, ScriptIdentifier script, ScriptTrackedFields currentFields) {
        // A null result means the error was already shown in a dialog, so the editor keeps its
        // current message.
        ScriptTrackedFields changes = getFieldsFromDatabase(connection, script);
        if (changes == null) {
            return;
        }
        // The fetched fields are synced with currentFields before being shown, so the editor
        // displays the merged result.
        changes.syncTrackedFields(currentFields);
        setTrackedFields(changes);
    }

    /**
     * Retrieves a <code>ScriptTrackedFields</code> for the <code>TDScript</code>.
     * 
     * @param connection
     *            the TestDriveConnection for detailed db connection information
     * @param script
     *            the script to get the fields for
     * @return the script's fields.
     */
    private ScriptTrackedFields getFieldsFromDatabase(TestDriveConnection connection, ScriptIdentifier script) {
        try {
            // The caller's connection is used only for its DSN and is replaced by the one the
            // manager resolves. Any failure here ends the fetch with null.
            connection = TDConnectionManager.getInstance().resolveConnection(connection.getDsn());
        }
        catch (Exception e) {
            displayException("An error occurred whilst retrieving TestDrive conenction data:\n" + e.getMessage(),
                    "Connection Error", e);
            return null;
        }

        // The data source is closed in the finally block on both the success and the failure path.
        // A close error gets its own dialog but does not change the returned value, so one fetch
        // can show two dialogs.
        TestDriveDataSource dataSource = new TestDriveDataSource(connection);
        
        try { 
            return dataSource.getScriptTrackedFields(script);
        }
        catch (SQLException e) {
            displayException("A problem occurred whilst retrieving the tracked fields for the script.", "JDBC Error", e);
            return null;
        } finally {
            try {
                dataSource.close();
            }
            catch (SQLException e) {
                displayException("A problem occurred whilst closing the Connection.", "JDBC Error", e);
            }
        }
    }

    /**
     * Displays the <code>Throwable</code> <code>e</code> to a user.
     * 
     * @param message
     *            the message to show.
     * @param title
     *            the title of the dialog.
     * @param e
     *            the Throwable to display
     */
    private void displayException(String message, String title, Throwable e) {
        Logger.getLogger(ScriptTrackedFieldsEditor.class.getName()).log(Level.INFO, message, e);
        // The dialog is modal and blocks until dismissed, centred on this editor's panel.
        JOptionPane.showMessageDialog(getPanel(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Obtains the <code>ScriptTrackedFields</code> for the
     * <code>TDScript</code> from the database. The message resulting from the
     * retrieval operation is then set on this editor's MessageModel.
     * 
     * @param dataSource
     *            connection info about the test drive database.
     * @param script
     *            the script identifier for the tracked fields being edited.
     */
    public void setTrackedFields(TestDriveConnection dataSource, ScriptIdentifier script) {
        // Unlike syncWithDatabase, a failed fetch here passes null on, which replaces the editor's
        // content with an empty message.
        ScriptTrackedFields fields = getFieldsFromDatabase(dataSource, script);
        setTrackedFields(fields);
    }

    public void setTrackedFields(ScriptTrackedFields fields) {
        MessageFieldNode message = null;

        // A null argument shows a fresh, empty subscriber message instead of failing.
        if (fields == null) {
            message = SubscriberMessageFieldNodes.create();
        } else {
            message = fields.getMessage();
        }

        // Each call installs a new model, discarding the previous one and any edits made in it.
        m_messagePanel.setMessageModel(new MessageModel(message, m_store));
    }

    /**
     * Obtains the <code>MessageFieldNode</code> representing the editable
     * message in this editor.
     * 
     * @return the message in this editor.
     */
    public MessageFieldNode getMessage() {
        // An edit still in progress is committed first, so the typed value is part of the returned
        // root.
        if (m_messagePanel.getTree().isEditing()) {
            m_messagePanel.getTree().getCellEditor().stopCellEditing();
        }

        return m_messagePanel.getMessageModel().getRoot();
    }

}
