/*
 * Adapts a resource viewer into a workbench editor and drives its Swing panel, dirty state, saving
 * and window title. init resolves the workspace and EditableResource from adapters, registers the
 * run, import and export handlers, builds the panel around the viewer component plus an optional
 * banner, and subscribes to viewer and preference events. A change reported by the viewer marks
 * the editor dirty and notifies property listeners. save lets the viewer flush its edits, consults
 * the modification tracker about external changes, confirms the backing file is writable, and
 * stores through the application model, offering a file chooser when the model or core layer
 * throws. init must run before createPartControl, which only attaches the panel built there.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IEditorInput;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IEditorSite;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.PartAdapter;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.editors.EditorPartPropertyEventManager;
import com.talnoro.eclipse.ui.utils.IPropertyListener;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.actions.ExportMessageAction;
import com.talnoro.ghTester.component.ui.actions.ImportMessageAction;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.project.ReadOnlyOptionPane;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.FixedRunnableIdProvider;
import com.talnoro.ghTester.testexecution.ui.actions.RunButtonAction;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.BannerPanelAware;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A wrapper around a resource viewer.
 */
@SuppressWarnings("serial")
public class ResourceEditorPart implements IEditorPart, ResourceViewerListener, WorkspacePreferencesListener, DisplayDescriptionListener {
    
	/**
	 * Number of " - " separated segments in a window title that carries no resource path: "A - B -
	 * C" splits into 3, and "A - B - C - /x/y" splits into 4 with the path at index 3.
	 */
	private final static int uneditedSplitTitleLength = 3;
	private ResourceViewer m_resourceViewer;
    private GHTesterWorkspace m_workspace;    
    /**
     * Set only through setDirty: resourceChanged sets it and a successful model save clears it.
     */
    private boolean m_dirty = false;
    private BannerPanel m_bannerPanel;
    private JPanel m_component;    
   
    private IEditorInput m_editorInput;
    private IEditorSite m_editorSite;
    /**
     * Holds the property listeners that fireStateChanged notifies with this part.
     */
    private final EditorPartPropertyEventManager m_eventManager = new EditorPartPropertyEventManager();
    private JComponent m_resourceViewComponent;
    /**
     * Created at the end of init; save asks it about external changes and partClosed tells it the
     * editor has closed.
     */
    private ModificationTrackedEditableResource modificationTrackedResource;
    private ModificationEditorListener modificationEditorListener;
    
    // actions
    private ImportMessageAction m_importAction;
    /**
     * Both actions are kept in fields so dispose can remove them from the selection service they
     * were added to.
     */
    private ExportMessageAction m_exportAction;
    
    
    /**
     * Part of the editor interface. We load up an editable resource from our
     * editor input.
     */
    public void init( final IEditorSite site, final IEditorInput editorInput ) {
        
    	// Stored before anything else because getViewSite returns m_editorSite, and the action and
    	// viewer setup below go through it.
    	m_editorInput = editorInput;
        m_editorSite = site;
        
        // get the workspace
        IAdaptable pageInput = site.getPage().getInput();
        // When the page has no input, m_workspace stays null.
        if (pageInput != null) {
        	m_workspace = pageInput.getAdapter(GHTesterWorkspace.class);
        }
         
        // get the resource
        EditableResource resource = editorInput.getAdapter(EditableResource.class);
        
        String editableResourcePath = ApplicationModelPathUtils.getPathForID(resource.getID(),
        		resource.getProject().getApplicationModel());
        
        // retarget actions from the workbench part using this editor
        X_addRetargetableActions(resource);
        
        // set up the resource viewer
        m_resourceViewer = resource.getResourceViewer(((IEditorSite) getViewSite()).getEditorDescriptor().getId());
        // The viewer is picked by the editor descriptor's id and initialised with the same page
        // input and site that this part received.
        m_resourceViewer.init(pageInput, getViewSite());

        // Display description changes refresh the banner subtitle, and resource changes drive the
        // dirty flag through resourceChanged.
        m_resourceViewer.addDisplayDescriptionListener( this );
        m_resourceViewer.addResourceViewerListener( this );
        
        // The panel must exist before X_addBannerPanel runs, because that method adds the banner
        // to it or removes it.
        m_component = new JPanel( new BorderLayout());

        // The viewer component is built with the workbench window frame as its parent frame and
        // fills the centre of the panel.
        m_resourceViewComponent = m_resourceViewer.getViewerComponent(site.getPage().getWorkbenchWindow().getFrame());
        m_component.add( m_resourceViewComponent, BorderLayout.CENTER );

        // X_getBannerPanel is reached on both branches of X_addBannerPanel, so m_bannerPanel is
        // set here even when the preference hides the banner, and a BannerPanelAware viewer still
        // gets a panel.
        X_addBannerPanel();
        // pass the banner panel on to the resource viewer in case it wants
        // to tweak it before display
        if ( m_resourceViewer instanceof BannerPanelAware ) {
            ((BannerPanelAware)m_resourceViewer).setBannerPanel( m_bannerPanel );
        }
    
        // Preference changes re-run X_addBannerPanel, so the banner can be shown or hidden while
        // the editor is open.
        WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);        
        // A freshly opened editor starts clean, and listeners are told so at once.
        setDirty( false );
        fireStateChanged();    
        
        
		// The tracker is set up before the part listener is added, because partClosed calls
		// editorClosed on it.
		this.X_setupModificationTrackedResource();
		this.X_listenToEditor();

    }
    
	private void X_listenToEditor() {
		// Kept in a field so partClosed can remove exactly this listener from the page.
		modificationEditorListener = new ModificationEditorListener();	
		getViewSite().getPage().addPartListener(modificationEditorListener);
	}

	private void X_setupModificationTrackedResource() {
		/*
		 * Track the backing file so that external modifications can be
		 * detected when saving.
		 */
        try {
			// Wraps the viewer's resource with the project's backing store, a closer for this part
			// and the application model; a CoreException is rethrown unchecked, which aborts init.
			modificationTrackedResource = new ModificationTrackedEditableResource(	this.m_resourceViewer.getResource(), 
																									m_workspace.getProject().getApplicationModel().getBackingStore(),
																									new EditorPartCloser(),
																									this.m_workspace.getProject().getApplicationModel());
		} catch (CoreException exception) {
			throw new RuntimeException(exception);
		}
	}

    // From IWorkbenchPart    
    @Override
	public void dispose() {
        
        // Every listener is removed and the viewer disposed while m_editorSite is still set,
        // because getViewSite reads that field and it is nulled further down.
        m_resourceViewer.removeDisplayDescriptionListener(this);
        m_resourceViewer.dispose();
        m_eventManager.removeAllPropertyListeners();
        
        WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(this);
        // Undoes the two addSelectionListener calls made in X_addRetargetableActions.
        getViewSite().getPage().getWorkbenchWindow().getSelectionService().removeSelectionListener(m_importAction);
        getViewSite().getPage().getWorkbenchWindow().getSelectionService().removeSelectionListener(m_exportAction);
      
        m_bannerPanel.removeAll();
        m_bannerPanel = null;
        
        m_editorSite = null;
        m_editorInput = null;
        m_resourceViewer = null;
        
        m_resourceViewComponent.removeAll();
        m_resourceViewComponent = null;

        m_component.removeAll();
        m_component = null;
        
    }
   
    @Override
	public Image getTitleImage() {
    	
        // The icon comes from the default icon URL for the resource's logical item type;
        // document.gif is used when that type has none.
        EditableResource resource = m_resourceViewer.getResource();
        String resourceType = LogicalComponentUtils.getLogicalItemType(resource.getID(), m_workspace.getProject());
        
        String iconURL = EditableResourceManagerUtils.getDefaultIconURL(resourceType);
        if ( iconURL == null ) {
            return GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/document.gif").getImage();
        }
        return GeneralGUIUtils.getIcon(iconURL).getImage();
       
    }
   
    @Override
	public String getTitle() {

    	// The title is the name of the application model item with the resource's ID, or
    	// "untitled" when the model has no such item.
    	Project project = m_resourceViewer.getResource().getProject();
    	String id = m_resourceViewer.getResource().getID();
    	IApplicationItem item = project.getApplicationModel().getItem(id);
    	
    	if(item != null) {
    		return item.getName();
    	}
    	   
    	return "untitled";
    }

    @Override
	public String getTitleToolTip() {

    	// Same lookup as getTitle; gives the item's display path, or null when the model has no
    	// item with that ID.
    	Project project = m_resourceViewer.getResource().getProject();
    	String id = m_resourceViewer.getResource().getID();
    	IApplicationItem item = project.getApplicationModel().getItem(id);
    	
    	if(item != null) {
    		return ApplicationModelPathUtils.getDisplayPathForItem(item);
    	}
    	   
    	return null;
    	
    }

    // From IEditorPart
    @Override
	public boolean doSave() {
     
    	// Delegates to save, so the return value means the same: true when saved, saved elsewhere
    	// or discarded.
    	return this.save();
    }

    @Override
	public void addPropertyListener(IPropertyListener listener) {
        m_eventManager.addPropertyListener(listener);     
    }

    @Override
	public void removePropertyListener(IPropertyListener listener) {
        m_eventManager.removePropertyListener(listener);   
    }

    @Override
	public IEditorInput getEditorInput() {
        return m_editorInput;
    }    
    
    @Override
	public IWorkbenchPartSite getViewSite() {
        return m_editorSite;
    }    
    
    /**
     * Indicates whether the contents of this editor have changed since the last save operation. 
     */
    @Override
	public boolean isDirty() {
        return m_dirty;
    }
    
    /**
     * Set the dirty state of this editor.
     */  
    public void setDirty(boolean dirtyState) {
        // Only stores the flag; callers follow it with fireStateChanged when listeners must hear
        // of the change.
        m_dirty = dirtyState;
    }    
    
    public void createPartControl( JPanel parent ) {
       
    	// Attaches the panel built in init, so calling this first would add a null component.
    	parent.setLayout( new BorderLayout());
        
        parent.add( m_component, BorderLayout.CENTER);
    }
    
    /**
     * Register global action handlers for run, import and export.
     */ 
    private void X_addRetargetableActions(EditableResource resource) {
        
    	// One id provider is shared by the run, run-ellipsis and rerun handlers so all three
    	// target this resource.
    	FixedRunnableIdProvider strategy = new FixedRunnableIdProvider(resource);

		addGlobalActionHandler(ActionFactory.RUN.getId(), new RunButtonAction(getViewSite().getPage(), "com.talnoro.ghtester.editor.run", strategy));
        addGlobalActionHandler("run_ellipsis", RunEllipsisAction.createRetarget(getViewSite().getPage(), strategy));
        addGlobalActionHandler("rerun", ReRunFailuresEllipseAction.createRetarget(getViewSite().getPage(), strategy));
        
        // Add the Import and Export actions
        m_importAction = new ImportMessageAction(resource.getID());
        // The import and export actions are wrapped as IAction handlers and also listen to the
        // workbench selection.
        addGlobalActionHandler(ActionFactory.IMPORT.getId(), new AbstractActionIActionAdapter(m_importAction));
        this.getViewSite().getPage().getWorkbenchWindow().getSelectionService().addSelectionListener(m_importAction);
        
        m_exportAction = new ExportMessageAction(resource.getID());
        addGlobalActionHandler(ActionFactory.EXPORT.getId(), new AbstractActionIActionAdapter(m_exportAction));
        this.getViewSite().getPage().getWorkbenchWindow().getSelectionService().addSelectionListener(m_exportAction);
        
    }
            
    public void addGlobalActionHandler(final String actionId, final IAction action) {
        
        // Installs the handler on the site's action bars under the given id, replacing any handler
        // already set for that id.
        getViewSite().getActionBars().setGlobalActionHandler(actionId, action);       
    }
        
    @Override
	public void preferencesChanged(WorkspacePreferencesEvent workspacePreferencesEvent ) {
        // Re-evaluates the banner preference on every change; adding the same banner again just
        // re-attaches it to the north slot.
        X_addBannerPanel();        
    }
    
    @Override
	public void displayDescriptionChanged() {
        // X_getBannerPanel creates the banner if it does not exist yet, so this works whether or
        // not it is shown.
        X_getBannerPanel().setSubtitle( m_resourceViewer.getDisplayDescription());
    }
    
    public ResourceViewer getResourceViewer() {
        return m_resourceViewer;
    }
    
    public GHTesterWorkspace getWorkspace() {
        return m_workspace;
    }  
    
	@Override
	public void resourceChanged( ResourceViewerEvent event) {
        
		// The writability check, with its possible read-only prompt, runs only on the
		// clean-to-dirty transition; its result is not used here, and save checks again before
		// writing.
		if ( !m_dirty ) {
	        // only do the read-only stuff once so we don't prompt the user a million times.
	        X_checkWritable();            
        }
        
		setDirty(true);
        fireStateChanged(); 
    }   

	@Override
	public void viewerDisposed( ResourceViewerEvent event) {
        
        // Stops listening once the viewer goes away and disposes the edited resource.
        WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(this);
        m_resourceViewer.removeResourceViewerListener( this );
        m_resourceViewer.getResource().dispose();
        
    }
	       
    public boolean save() {
        // Stays false unless the model save completes, so a failed or refused save leaves the
        // editor dirty.
        boolean ret = false; //don't clear the dirty flag if the save failed
        EditableResource editableResource = m_resourceViewer.getResource();
        try {
        	
        	//let the part handle the save if it wants to                        
            if (!m_resourceViewer.canSave()) {
            	// When the viewer cannot save, false is returned and the dirty state is left
            	// untouched.
            	return ret;
            }

            // The viewer flushes its edits into the resource before the external change check, so
            // SAVE_AS writes the current edits.
            m_resourceViewer.doSave();
            
            // Used when the backing file changed outside this editor since it was tracked; the
            // user chooses how to resolve it.
            if (modificationTrackedResource.hasChangedExternally()) {
            	
            	ModificationTrackedEditableResource.UserActionEnum userAction = modificationTrackedResource.promptUserToSaveAs();
            	
            	switch(userAction) {
	            	case SAVE_AS: {
	            		// Saving under a new name returns true without storing to the model or
	            		// clearing the dirty flag here.
	            		modificationTrackedResource.saveAs();
	            		return true;
	            	}
	            	case DISCARD: {
	            		// Discarding closes this editor through the closer and reports success.
	            		new EditorPartCloser().close();
	            		return true;
	            	}
	            	case CANCEL: {
	            		return false;
	            	}
            	}
            }
           
            // A missing backing file or a read-only one the user declines to unlock makes this
            // false, so nothing is saved and false is returned.
            if (X_checkWritable()) {

            	// Order matters: the resource is stored, the tracker is reset to the new file
            	// state, the viewer runs its post-save step, and only then are both dirty flags
            	// cleared and listeners told.
            	getWorkspace().getProject().getApplicationModel().saveEditableResource( 
            												editableResource.getID(), editableResource);
            	modificationTrackedResource.clear();
            	m_resourceViewer.doPostSaveStep();
                setDirty(false);
                fireStateChanged();
                m_resourceViewer.clearDirty();  
                ret=true;
              
            }
        } catch (ApplicationModelException pe) {
        	
            // Model and core failures are logged at INFO and then offered a save to another file;
            // its result becomes the return value.
            Logger.getLogger(ResourceEditorPart.class.getName()).log(Level.INFO, null, pe);
            ret = X_saveToAlternativeLocation(pe, editableResource);
        }  catch (CoreException pe) {
        	
        	Logger.getLogger(ResourceEditorPart.class.getName()).log(Level.INFO, null, pe);
            ret = X_saveToAlternativeLocation(pe, editableResource);
        }
        catch ( Exception ex ) {
            // Any other exception shows an error dialog over the workbench frame and the save
            // counts as failed.
            GeneralGUIUtils.showErrorWithTitle(ex, 
            		GHMessages.ResourceEditorPart_unableToSave, getViewSite().getPage().getWorkbenchWindow().getFrame());
            ret = false;
        } catch(OutOfMemoryError e) {
            // Running out of memory shows an exception dialog parented to the panel; ret keeps its
            // value, which is false unless the model save had already finished.
            GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(e).title(GHMessages.ResourceEditorPart_failedToSave).parent(m_component);
            GHExceptionDialog.showDialog( b );
        }
        return ret;
    }
    
    /**
     * Inform all of our listeners that something has happened to the state of
     * this editor.
     */
    public void fireStateChanged() {   
        // Listeners receive this part and re-read isDirty and the title.
        m_eventManager.fireEditorDirtyStateChanged(this);
    }

    private boolean X_checkWritable() {
        try {
            IResource resource = X_getResource();
            Project project = getWorkspace().getProject();
            JFrame frame = getViewSite().getPage().getWorkbenchWindow().getFrame();
            // A CoreException while finding the backing file counts as not writable.
            return checkWritable(frame, project, resource);
        } catch (CoreException e) {
            return false;
        }
    }

    private void X_writeToFile(File file, BufferedInputStream stream) throws FileNotFoundException, IOException {
        
        // Opening a FileOutputStream truncates an existing file, so the target is overwritten, not
        // appended to.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

        int b;
        
        // Copies one byte at a time until read returns -1 at end of stream, then closes both
        // streams.
        while ( (b = stream.read()) != -1) {
            bos.write(b);
        }

        stream.close();
        bos.close();
    }

    /**
     * Retrieve the eclipse resource that corresponds to the resource being modified.
     */
    private IFile X_getResource() throws CoreException {
        // Finds the backing store file whose ID matches the edited resource; checkWritable treats
        // a null result as not writable.
        return m_workspace.getProject().getApplicationModel().getBackingStore().findFileWithId(m_resourceViewer.getResource().getID());
    }
   
    /**
     * Adds the banner panel to the top of the UI, or removes it, depending on
     * the workspace preference.
     */
    private void X_addBannerPanel() {
        // An unset preference defaults to "true"; any other stored value hides the banner.
        if ( WorkspacePreferences.getInstance().getPreference( "Workspace.showBannerPanels" ,"true").equals( "true" ))
        {
            m_component.add( X_getBannerPanel(), BorderLayout.NORTH);
        }
        else
        {
            m_component.remove( X_getBannerPanel() );
        }

        // Revalidation and repaint are deferred to the event thread; the null check covers dispose
        // having cleared m_component before the task runs.
        SwingUtilities.invokeLater( new Runnable(){
            @Override
			public void run() {
                if ( m_component != null ) {
                    m_component.validate();
                    m_component.repaint();
                }
            }
        } );
    }

    private BannerPanel X_getBannerPanel() {
        // Created once and reused, so the show/hide toggling in X_addBannerPanel adds and removes
        // the same instance.
        if ( m_bannerPanel == null ) {
            
        	m_bannerPanel = new BannerPanel();            
            // The descriptor is looked up by resource type with "default.descriptor" as the second
            // argument and supplies the banner's title and icon.
            EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(m_resourceViewer.getResource().getType(), 
            																			"default.descriptor");
            m_bannerPanel.setTitle( descriptor.getDisplayType());
            m_bannerPanel.setSubtitle( m_resourceViewer.getDisplayDescription() );
            m_bannerPanel.setIcon( GeneralGUIUtils.getIcon( descriptor.getIconURL() ));
        }

        return m_bannerPanel;
    }

    /**
     * Called when normal save operation fails. Will prompt user for new save location.
     * 
     * @return boolean indicating whether or not save operation was successful.
     */
    private boolean X_saveToAlternativeLocation(Exception pe, EditableResource er) {
        // Becomes true only when a file has actually been written.
        boolean ret = false;
        Exception ex = null;

        try {
            // The confirm text combines the resource's display path with the message of the
            // exception that stopped the normal save.
            int option = GeneralGUIUtils.showConfirm(MessageFormat.format(GHMessages.ResourceEditorPart_failedToSaveTheRes,
            													ApplicationModelPathUtils.getDisplayPathForID(er.getID(), er.getProject().getApplicationModel()), 
            													pe.getMessage()), GHMessages.ResourceEditorPart_saveAS,
            													getViewSite().getPage().getWorkbenchWindow().getFrame());
            if (option == JOptionPane.YES_OPTION) {

                GHFileChooser chooser = new GHFileChooser();
                // Cancelling the chooser, or answering anything but YES above, returns false with
                // nothing written.
                if (chooser.showSaveDialog(getViewSite().getPage().getWorkbenchWindow().getFrame()) == JFileChooser.APPROVE_OPTION) {
                    // The edited resource is written, as the normal save would write it.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // The resource is serialised in memory first, and those bytes are then copied
                    // to the chosen file.
                    er.serialise(os);
                    InputStream is = new ByteArrayInputStream(os.toByteArray());
                    
                    File saveFile = chooser.getSelectedFile();

                    if (!saveFile.exists()) {
                        saveFile.createNewFile();
                    }
                    X_writeToFile(saveFile, new BufferedInputStream(is));
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Any failure in prompting, serialising or writing is logged at SEVERE and shown in an
            // error dialog, and false is returned.
            ex = e;
        } finally {
                if (ex != null) {
                    Logger.getLogger(ResourceEditorPart.class.getName()).log(Level.SEVERE, null, ex);
                    GeneralGUIUtils.showError(ex.toString(), getViewSite().getPage().getWorkbenchWindow().getFrame());
                }
            }
        return ret;
    }
    
    @Override
	public void restoreState( Config config ) {
        m_resourceViewer.restoreState( config );
    }
    
    @Override
	public void saveState( Config config ) {
        m_resourceViewer.saveState( config );
    }

    @Override
	public JComponent getDefaultFocusComponent() {
        return m_resourceViewComponent;
    }
    
    public static boolean checkWritable( Frame frame, final  Project project, IResource resource )  {
        
    	// A null resource, for example when no backing file was found, counts as not writable.
    	if ( resource == null ) return false;
        	
        if ( resource.isReadOnly()) {
        
        	ReadOnlyOptionPane pane = new ReadOnlyOptionPane();    
            // The read-only dialog asks whether to make the file writable; only YES clears the
            // flag.
            int option = pane.showDialog(frame, resource, null);
            
            if ( option == JOptionPane.YES_OPTION) {
                resource.setReadOnly(false);
            }
            // The flag is read again, so the result is false when the user declined or the flag
            // could not be cleared.
            return !resource.isReadOnly();
        }
        return true;
    }
    
    /**
     * Keeps the workbench window title in step with the display path of the
     * resource being edited.
     */
	private class ModificationEditorListener extends PartAdapter {
    	
		/**
		 * With 3 segments and a non-empty path, " - path" is appended; otherwise the fourth
		 * segment is swapped for the path. For example "A - B - C - old" with path "new" becomes
		 * "A - B - C - new", and an empty path cuts from " - old", leaving "A - B - C".
		 */
		private void addWorkbenchTitle(String path) {
			
			String currentTitle = ResourceEditorPart.this.getViewSite().getPage().getWorkbenchWindow().getFrame().getTitle();
			
			String[] splitTitle = currentTitle.split(" - ");
		
			if(splitTitle.length == uneditedSplitTitleLength) {
				if(!path.equals("")) {
					currentTitle = currentTitle + " - " + path;
					ResourceEditorPart.this.getViewSite().getPage().getWorkbenchWindow().getFrame().setTitle(currentTitle);
				}				
			} else {
				if(!splitTitle[3].equals(path)) {
					if(path.equals("")) {
						int cutoffIndex = currentTitle.indexOf(" - " + splitTitle[3]);
						currentTitle = currentTitle.subSequence(0, cutoffIndex) + path;
						ResourceEditorPart.this.getViewSite().getPage().getWorkbenchWindow().getFrame().setTitle(currentTitle);
					} else {
						int cutoffIndex = currentTitle.indexOf(splitTitle[3]);
						currentTitle = currentTitle.subSequence(0, cutoffIndex) + path;				
						ResourceEditorPart.this.getViewSite().getPage().getWorkbenchWindow().getFrame().setTitle(currentTitle);
					}
				}
			}
		}
		
		/**
		 * Cuts the " - path" suffix only when the fourth segment equals the given path, so another
		 * editor's path stays in the title.
		 */
		private void removeWorkbenchTitle(String path) {
			
			String currentTitle = ResourceEditorPart.this.getViewSite().getPage().getWorkbenchWindow().getFrame().getTitle();

			String[] splitTitle = currentTitle.split(" - ");
			
			if(splitTitle.length > uneditedSplitTitleLength) {   
				if(splitTitle[3].equals(path)) {
					int cutoffIndex = currentTitle.indexOf(" - " + splitTitle[3]);
					currentTitle = currentTitle.subSequence(0, cutoffIndex).toString();
					ResourceEditorPart.this.getViewSite().getPage().getWorkbenchWindow().getFrame().setTitle(currentTitle);
				}
			}
		}
		
		@Override
		public void partActivated( IWorkbenchPartReference partRef ) {
			// Acts only in the perspective whose id is "design.perspective"; the item is looked up
			// using the part name as the key.
			if (ResourceEditorPart.this.getViewSite().getPage().getPerspective().getId().equals("design.perspective")){
				IApplicationItem resourceItem = ResourceEditorPart.this.getResourceViewer().getResource().getProject().getApplicationModel().getItem((partRef.getPartName()));
				if (resourceItem != null) {
					addWorkbenchTitle(resourceItem.getDisplayPath());
				}
			}
		}
		
    	/**
    	 * The listener is on the page, so it hears every part; only this editor's own close is
    	 * handled.
    	 */
    	@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			//only care about the editor part that's currently running
    		if (!partRef.getPart().equals(ResourceEditorPart.this)) 
    			return;

    		//when we close the editor , finish with the cleanup
    		modificationTrackedResource.editorClosed();
			
			// The listener removes itself after telling the tracker, so later part events no
			// longer touch this editor.
			ResourceEditorPart.this.getViewSite().getPage().removePartListener(modificationEditorListener);
	
			IApplicationItem resourceItem = ResourceEditorPart.this.getResourceViewer().getResource().getProject().getApplicationModel().getItem(partRef.getPartName());
			if(resourceItem != null) {
				removeWorkbenchTitle(resourceItem.getDisplayPath());
			}
		}

    	@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			// When no item matches, an empty path is passed, which strips any path segment left in
			// the title.
			if (ResourceEditorPart.this.getViewSite().getPage().getPerspective().getId().equals("design.perspective")) { 
				IApplicationItem resourceItem = ResourceEditorPart.this.getResourceViewer().getResource().getProject().getApplicationModel().getItem((partRef.getPartName()));
				if (resourceItem != null) {
					addWorkbenchTitle(resourceItem.getDisplayPath());
				} else {
					addWorkbenchTitle("");
				}
			}
		}
	}

	/**
	 * Specialisation of an <code>ModificationTrackedEditableResource.EditorCloser</code> that understands the   
	 * <code>ResourceEditorPart</code>
	 */
	private class EditorPartCloser implements ModificationTrackedEditableResource.EditorCloser {
		@Override
		public void close() {
			// Closes this part through its own site's page, passing false as the second argument.
			ResourceEditorPart.this.m_editorSite.getPage().closeEditor(ResourceEditorPart.this, false);
		}
	}
}
