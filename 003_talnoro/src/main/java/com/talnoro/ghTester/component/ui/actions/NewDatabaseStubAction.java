/*
 * Creates a database stub item in the component tree and fills it with a snapshot taken from a
 * live database. When it runs, it works out the target container from the selection and resolves
 * that container's connection parameters. It checks those settings, then asks the user for a name
 * that no sibling stub already uses, and adds the item to the application model. A background job
 * then loads the snapshot and saves it into the item, behind a progress dialog. If the job fails
 * or the user confirms a cancel, the item is removed again, so a stub is either fully built or
 * absent. Enablement is recomputed on every selection or expansion change of the tree.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.dtcn.gui.DTCNSelectionComponent;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class NewDatabaseStubAction extends Action
{
	private final ComponentTree m_tree;
	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.newdatabasestubeaction";
	/**
	 * Resource type key used to look up the display text, icon and factory, and to match existing
	 * stub children and check enablement, so it must equal the registered type string exactly.
	 */
	private static final String m_resourceType = "datbase_stub_resource";

	public NewDatabaseStubAction(ComponentTree tree)
	{
		m_tree = tree;

		setId(ID);
		setText(EditableResourceManagerUtils.getDefaultDisplayType(m_resourceType));
		setToolTipText(DatabaseStubResource.NEW_ACTION_LABEL);
		ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(m_resourceType));
		setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));

		setEnabled(true);
		setGuideAccessibleName("newdatabasestub");
		// Must run after m_tree is assigned, because the listeners are attached to that tree.
		setActions();
	}

	public int getStyle() {
		return 1;
	}

	/**
	 * All work happens in runWithEvent, so a caller that only invokes run() gets no effect.
	 */
	@Override
	public void run() {
		//no implementation
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		TreePath selectionPath = m_tree.getSelectionPath();
		// With nothing selected there is no container to add to, so the action quietly does
		// nothing.
		if (selectionPath == null) {
			return;
		}
		IComponentNode containerNode = (IComponentNode)selectionPath.getLastPathComponent();

		// A selected node that is neither a container type nor a virtual template type is replaced
		// by its parent, so selecting a leaf item targets the folder holding it.
		if(!ApplicationModelTypeExtensionRegistry.getInstance().isContainer(containerNode.getType()) &&
				!Arrays.asList(ComponentEditableResourceConstants.VIRTUAL_TEMPLATE_TYPES).contains(containerNode.getType())){
			containerNode = containerNode.getParent();
		}

		// A virtual node moves up one more level, and repositionContainer repeats the same check
		// on the result, so up to two virtual levels in a row are skipped.
		if (containerNode.getComponentNodeType().isVirutal()){
			containerNode = containerNode.getParent();
		}
		
		containerNode = repositionContainer(containerNode);

		// The container id serves both to resolve the JDBC parameters and as the parent id of the
		// new item.
		String id = containerNode.getID();
		Project project = m_tree.getProject();


		DbConnectionPoolParameters params = null;
		try
		{
			// Resolving or verifying the parameters may throw any exception. It is reported and
			// the action stops before a name is asked or anything is added to the model.
			JDBCProxyHelper helper = new com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper(project, project);
			params = JDBCProxyHelper.resolveParameters(project, id);
			helper.verifyStubSettings(params);
		}
		catch (Exception e)
		{
			String message = MessageFormat.format(
					GHMessages.NewDatabaseStubAction_creationOfNewDatabase,
					e.getMessage());
			GeneralGUIUtils.showError(message, m_tree.getTopLevelAncestor());
			return;
		}

		try
		{
			// Null when the user cancels the dialog or when no node is available to name against.
			String name = askName();

        	if( name != null )
        	{
        		// Returns null when the snapshot job did not succeed, in which case nothing is
        		// selected or opened.
        		IApplicationItem newItem = setupDatabaseStub(m_tree,name,id, m_tree.getProject(), params);

	    		if(newItem != null){

		    		// The new item is selected by id before its editor opens, so the tree shows
		    		// what is being edited.
		    		m_tree.setSelectedNode(newItem.getID(),false);
					showEditor(newItem);

	    		}
		    }
		}
		catch (ApplicationModelException e)
		{
			// Covers failures to add the item or to roll it back after a failed job, both of which
			// setupDatabaseStub propagates.
			final String formatString = GHMessages.NewDatabaseStubAction_unableToCreateNewNode;
			GeneralGUIUtils.showError(MessageFormat.format(formatString, e.getMessage()), m_tree.getTopLevelAncestor());

		}
	}

	/**
	 * Uses the parameters to connect to the database, grab a list of tables and associated meta data
	 * and store it in the new dbStub resource
	 *
	 * @param parent - the component that owns the progress and confirmation dialogs
	 */
	public static IApplicationItem setupDatabaseStub(Component parent, String name, String id,
			Project project, final DbConnectionPoolParameters params) throws ApplicationModelException {
		// params must not be null, since it is read before anything else. The item is added to the
		// model before the snapshot loads, so the job and the cancel handler can both find it by
		// newId.
		final IApplicationModel model = project.getApplicationModel();

		EditableResourceManager erm = EditableResourceManager.getInstance();
		EditableResourceFactory factory = erm.getFactory( m_resourceType );
		final DatabaseStubResource resource = (DatabaseStubResource) factory.create( project );
		// Only when params.isZosEnvOption() is true does the resource take the cached filter id
		// from DTCNSelectionComponent as its DB2z profile.
		if(params.isZosEnvOption()){
			resource.setDB2zProfile(DTCNSelectionComponent.getCachedFilterId());
		}
		
		final IApplicationItem newItem = model.addItem(id,name,resource);
		final String newId = newItem.getID();
		
		// The job reports two units of work, one for loading and one for saving. Any exception
		// yields an ERROR status carrying the cause, which the caller below treats as failure.
		Job job = new Job(GHMessages.NewDatabaseStubAction_creatingSnapshot){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(GHMessages.NewDatabaseStubAction_creatingSnapshot, 2);
				try {
					// The monitor is converted so that loadDatabase can report its own progress
					// inside the first unit.
					resource.loadDatabase(params, null, null, SubMonitor.convert(monitor));
					monitor.worked(1);
					// The item is saved only after a complete load, so a partly loaded resource is
					// never written.
					model.saveEditableResource(newId, resource);
					monitor.worked(1);
				} catch(Exception e){
					return new Status(Status.ERROR, "com.talnoro.ghTester.component.ui.actions", GHMessages.NewDatabaseStubAction_failedToLoadData, e);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}			
		};

		// Cancelling asks for confirmation first. On Yes the new item is removed if it is still
		// present and the job is cancelled; on any other answer the job keeps running.
		ProgressDialog progress = new ProgressDialog(parent, new JobInfo(GHMessages.NewDatabaseStubAction_creatingSnapShot, GHMessages.NewDatabaseStubAction_pleaseWaitWhilst, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))){
			@Override
			public void cancelJobAndClose() {
				String title = GHMessages.NewDatabaseStubAction_confirmCancel;
				String message = GHMessages.NewDatabaseStubAction_eitherYouChoseToCancel;
				int selection = GeneralGUIUtils.showConfirmYesNo(message, title, parent);
				if(selection == JOptionPane.YES_OPTION){
					//If we were cancelled by the user delete the node
					if(model.getItem(newId) != null){
						try {
							// If this rollback fails, an error is shown but the dialog still
							// closes through the super call.
							model.removeItem(newId);
						} catch (ApplicationModelException e) {
							message = MessageFormat.format(GHMessages.NewDatabaseStubAction_cannotRollbackStubCreation, e.getLocalizedMessage());
							GeneralGUIUtils.showError(message, parent);
						}
					}
					super.cancelJobAndClose();
				}
				//else they have chosen to continue - whereupon we do nothing
			}
		};
		progress.setDelay(500, 2000);
		progress.invokeAndWait(job);
		
		// A null result, which means the job has no result yet, is handled the same way as an
		// error.
		IStatus result = job.getResult();
		if(result == null || !result.isOK() ){
			// The cancel path may already have removed the item, hence the check. A removal
			// failure here propagates as ApplicationModelException.
			if(model.getItem(newId) != null){
				model.removeItem(newId);
			}
			return null;
		}

		return newItem;
	}

	/**
	 * Relies on the factory returning an OpenAction for "OPEN"; the cast fails with
	 * ClassCastException otherwise.
	 */
	private void showEditor(IApplicationItem newItem) {
		Action openAction = (Action) CommonActionFactory.getInstance().createAction("OPEN", m_tree);
		((OpenAction)openAction).openEditor(newItem);
	}

	private IComponentNode repositionContainer(IComponentNode containerNode) {
		// A virtual folder cannot hold the new resource, so use its parent instead.
		return containerNode.getComponentNodeType().isVirutal() ? containerNode.getParent() : containerNode;
	}

	/**
	 * Collects the names of the existing stub children so the dialog can filter out names already
	 * in use. If the selection has a child virtual folder for this type, names are gathered there
	 * instead. Returns null on cancel or when there is no node.
	 */
	private String askName(){

		String name = null;
		Set<String> existingNames = new HashSet<String>();
		IComponentNode selectedNode = (IComponentNode)m_tree.getSelectionPath().getLastPathComponent();
		IComponentNode retarget = ComponentTreeUtils.getChildVirtualFolderOfItemType(selectedNode, m_resourceType);
		if (retarget != null) {
			selectedNode = retarget;
		}
		if (selectedNode != null) {
			for(IComponentNode child : selectedNode.getChildren()){
				if(child.getType().equals(m_resourceType)){
					existingNames.add(child.getName());
				}
			}

			final BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
			bannerBuilder.title(DatabaseStubResource.NEW_ACTION_LABEL);
			bannerBuilder.text(MessageFormat.format(GHMessages.NewDatabaseStubAction_enterAName, EditableResourceManagerUtils.getDefaultDisplayType(m_resourceType)));
			bannerBuilder.iconPath(EditableResourceManagerUtils.getDefaultIconURL(m_resourceType));

			final NewItemDialog.NewItemDialogBuilder itemDialogBuilder = new NewItemDialog.NewItemDialogBuilder(GHMessages.NewDatabaseStubAction_create);
			itemDialogBuilder.bannerBuilder(bannerBuilder);
			itemDialogBuilder.parent(m_tree);
			// The existing sibling names are passed as the dialog's filter, so a duplicate stub
			// name can be rejected at entry.
			itemDialogBuilder.filter(existingNames);

			final NewItemDialog dialog = itemDialogBuilder.build();
			dialog.setVisible(true);

			if(!dialog.wasCancelled()){
				name = dialog.getNodeName();
			}
		}
		return name;
	}

	/**
	 * Both expansion and selection changes recompute enablement, so the toolbar state follows the
	 * tree.
	 */
	private void setActions(){
		m_tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				buildEnabledState();
			}

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				buildEnabledState();
			}
		});

		m_tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				buildEnabledState();
			}
		});
	}

	/**
	 * Enabled only for exactly one selected node where the tree's input strategy accepts this
	 * resource type. For example, two selected nodes or none give false.
	 */
	private void buildEnabledState(){
		boolean enabled = false;
		TreePath[] selectionPaths = m_tree.getSelectionPaths();
		if (selectionPaths != null && selectionPaths.length == 1) {
			enabled = m_tree.getInputStrategy()
					.canAddToLocation((IComponentNode)selectionPaths[0].getLastPathComponent(), m_resourceType);
		}

		setEnabled(enabled);
	}
}
