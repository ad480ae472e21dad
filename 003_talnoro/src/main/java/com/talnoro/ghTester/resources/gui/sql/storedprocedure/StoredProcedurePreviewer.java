/*
 * Runs a stored procedure at edit time and shows what it returns. It gathers the IN parameter
 * expressions and asks the user for values for any tags they contain. It then runs the procedure
 * on the project's connection pool for the current environment and opens the result dialog. The
 * result tree is kept in m_previewModel, so getPreviewRootNode can hand it back once showPreview
 * has returned true.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.sql.TimeOffsetSupport;
import com.talnoro.ghTester.resources.storedprocedure.StoredProcedureRunner;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.edittime.EditTimeStoreProvider;
import com.talnoro.tags.edittime.UIProperties;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.Component;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StoredProcedurePreviewer {
	
	private MessageFieldNode m_previewModel;
	
	public boolean showPreview(final Component parent, final TagDataStore template, final Project project,
			final StoredProcedureActionProperties props, TimeOffsetSupport timeOffsetSupport) {
		// Only the direct children of the IN root are read, in their child order.
		String[] inputParams = getInputParamValues(props.getInRoot());
		
		UIProperties uiprops = new UIProperties(parent, 
				GHMessages.StoredProcedurePreviewer_storedProcedure, 
				GHMessages.StoredProcedurePreviewer_runTest, 
				GHMessages.StoredProcedurePreviewer_inputTagDialogDescription);
		// The tags found in the input expressions are offered for editing. A null store ends the
		// call with false, and no procedure is run.
		TagDataStore editStore = EditTimeStoreProvider.showEditTimeStore(template, uiprops, TagUtils.extractTags2(inputParams));
		
		if (editStore != null) {
			try {
				// Assigned before the null check, so an empty result clears the previous model. If
				// executeProcedure throws instead, the field keeps its earlier value.
				m_previewModel = executeProcedure(project, props, editStore, timeOffsetSupport);
				if (m_previewModel == null) {
					return false;
				}
				
				StoredProcedurePreviewerDialog dlg = new StoredProcedurePreviewerDialog(uiprops.getWindow(), m_previewModel);
				dlg.setVisible(true);
				// The dialog is modal, so setVisible blocks until it is disposed. The overwrite
				// flag is then final and is returned to the caller.
				return dlg.isOverwriteMessage();				
			} catch (ClassNotFoundException e) {
				// This branch covers both a missing JDBC driver and executeProcedure's own "No
				// connection pool specified" case, and both show the driver message.
				GeneralGUIUtils.showError(GHMessages.StoredProcedurePreviewer_unableToLoadDriverForDb, GeneralGUIUtils.getWindowForParent(parent));
			} catch (Exception e) {
				GeneralGUIUtils.showError(String.valueOf(
							MessageFormat.format(GHMessages.StoredProcedurePreviewer_unexpetedError, e.getMessage())), 
							GeneralGUIUtils.getWindowForParent(parent));
				Logger.getLogger(StoredProcedurePreviewerDialog.class.getName()).log(Level.SEVERE, "An unexpeted error occurred.", e);
			}
		}
		
		return false;
	}

	/**
	 * Collects each child's expression as is; an IN root with no children gives an empty array.
	 */
	private String[] getInputParamValues(MessageFieldNode inRoot) {
		List<String> params = new ArrayList<String>();
		for (Iterator<MessageFieldNode> children = inRoot.getChildren().iterator(); children.hasNext();) {
			MessageFieldNode child = children.next();
			params.add(child.getExpression());
		}
		return params.toArray(new String[0]);
	}

	private MessageFieldNode executeProcedure(Project project, StoredProcedureActionProperties props, TagDataStore editStore, TimeOffsetSupport timeOffsetSupport) throws SQLException, ClassNotFoundException, GHException, IOException {
		// Resolves the logical pool ID in the properties to the physical pool of the project's
		// current environment.
		DbConnectionPool dbp = DomainModelUtils.getInstanceForLogical(project.getDbConnectionPoolRegistry(project.getEnvironmentRegistry().getEnvironmentID()), props.getDbConnectionPoolID(), project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());
		if (dbp != null) {
			// The runner gets a clone rather than the properties' own IN root node.
			MessageFieldNode inClone = props.getInRoot().cloneNode();
			// Tags in the parameters are replaced with the values the user just entered in
			// editStore.
			StoredProcedureRunner runner = new StoredProcedureRunner(props, dbp, inClone, new TagDataStoreTagReplacer(editStore), true, timeOffsetSupport);
			return runner.execute();
		} else {
			// A missing pool is reported as ClassNotFoundException, so showPreview shows the
			// driver-load error for it.
			throw new ClassNotFoundException("No connection pool specified!");
		}	
	}
	
	public MessageFieldNode getPreviewRootNode() {
		return m_previewModel;
	}
}
