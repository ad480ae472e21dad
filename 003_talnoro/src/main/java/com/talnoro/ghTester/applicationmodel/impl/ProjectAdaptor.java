/*
 * Keeps an in-memory tree of application items in step with the files and folders of one workspace
 * project, indexed by the id found in each file's meta attributes. initialise walks the project
 * from the root config.ggp file, making an item for each editable file and for each folder that
 * holds a directory content file, firing ITEM_ADDED as it goes and adding implicit references at
 * the end. In lazy-load mode an unknown id is resolved through the project, and the item and its
 * missing ancestors are created on the spot, marked preemptive. Write operations (add, clone,
 * move, rename, remove, save) change workspace resources, and resourceChanged turns the resulting
 * deltas into sorted change events that update the cache and fire model events. Items created here
 * and items created by the delta listener meet under the m_racePreemptiveCallback lock, so the
 * ADDED and CREATED events for one new file are fired once.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStore;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStoreAddNewItemCallback;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.builder.ApplicationModelBuilder;
import com.talnoro.ghTester.applicationmodel.extensions.ProjectAdaptorExtensionRegistry;
import com.talnoro.ghTester.applicationmodel.extensions.ResourceTypeDependencyRegistry;
import com.talnoro.ghTester.editableresources.meta.MetaEditableResources;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.expressions.CustomFunctionsLoader;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.ghTester.utils.ModelUtils;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.scm.IApplicationItemBackingStoreResourceResolver;
import com.talnoro.scm.IResourceUtils;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class ProjectAdaptor implements IApplicationItemBackingStore, IResourceChangeListener, BackingStoreNameTranslator {
    /**
     * True only when every bit of flag is set in the delta's flags, so a multi-bit flag needs all
     * its bits; for a single bit such as CONTENT it is a plain bit test.
     */
    private static boolean is(IResourceDelta in, int flag) {
        int flags = in.getFlags();
        if ((flags & flag) == flag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a referenced type to the types whose factories list it as a direct reference type; it
     * is built once, when the class loads, from the factories registered at that moment.
     */
    private static final Map<String, Collection<String>> IMPLICIT_TYPE_REFERENCES = getImplicitReferenceTypes();

    /**
     * Order matters: getBackingStoreName runs these translators front to back, and
     * getApplicationItemName runs them back to front to undo the same steps.
     */
    private static final List<BackingStoreNameTranslator> NAME_TRANSLATORS;
    static {
        List<BackingStoreNameTranslator> temp = new ArrayList<BackingStoreNameTranslator>();

        temp.add( new ResourceTypeNameTranslator() );
        temp.add( new FileSystemNameTranslator() );
        NAME_TRANSLATORS = Collections.unmodifiableList( temp );
    }

    /**
     * Item cache keyed by id. X_store is the only place that adds to it and X_removeLocal the only
     * place that removes from it; a second item with the same id replaces the first.
     */
    private final Map<String, IApplicationItem> m_items = new ConcurrentHashMap<String, IApplicationItem>();

    /**
     * Lock guarding against a race with pre-emptive item creation via lazy-loading.
     */
    private final Object m_racePreemptiveCallback = new Object();

    private final IApplicationModel m_model;
    private final Project m_project;
    /**
     * Set only while SortedVistor.process is firing a batch of more than four events, and exposed
     * through isAdjusting.
     */
    private boolean m_adjusting;
    private final IApplicationModelEventSupport m_eventSupport;
    private static final Logger log = Logger.getLogger( ProjectAdaptor.class.getName() );

    /**
     * Each template is formatted with a single argument, the resource's project-relative path.
     */
    private static final String RESOURCE_DESERIALISATION_ERROR_TEMPLATE = GHMessages.ProjectAdaptor_resourceDescriptErrTemplate;
    private static final String RESOURCE_SERIALISATION_ERROR_TEMPLATE = GHMessages.ProjectAdaptor_resourceSerialErrTemplate;
    private static final String META_ATTRIBUTE_WARNING = GHMessages.ProjectAdaptor_metaAttriWarning;

    /**
     * Chosen instead of the caller's template when the failing resource is not in sync with the
     * file system.
     */
    private static final String SYNC_ERROR_TEMPLATE = GHMessages.ProjectAdaptor_syncErrTemplate;

    @Override
    public Job refresh(final List<String> ids) {
        return new Job( GHMessages.ProjectAdaptor_refreshItems ) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // One unit of work per id; ids that match no item take no unit, and monitor.done
                // in the finally block closes the task either way.
                monitor.beginTask(null, ids.size());
                try {
                    // Looking up the ids can create items in lazy-load mode, because
                    // X_getResourcesWithIds goes through X_findItem.
                    List<IResource> resources = X_getResourcesWithIds(ids);

                    if (!resources.isEmpty()) {
                        for ( IResource resource : resources ) {
                            // Depth infinite, so a directory-type item refreshes its whole folder,
                            // children included.
                            resource.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1));
                        }
                    }

                    return Status.OK_STATUS;
                } catch ( CoreException e ) {
                    // The first CoreException ends the loop, so the resources after the failing
                    // one are not refreshed in this run.
                    return new Status( IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e );
                } finally {
                    monitor.done();
                }
            }
        };
    }

    /**
     * Maps ids to the resources that back them; ids with no item are skipped, so the list can be
     * shorter than ids.
     */
    private List<IResource> X_getResourcesWithIds(List<String> ids) {
        List<IResource> ret = new ArrayList<IResource>(ids.size());

        for ( String id : ids ) {
            IApplicationItem item = X_findItem(id);
            if ( item != null ) {
                IResource resource = X_fileOf(item);
                resource = X_getIContainerIfContainer(resource, item);
                ret.add(resource);
            }
        }
        return ret;
    }

    /**
     * Retrieves the resource IContainer for the given resource if it represents a Container otherwise returns
     * the original resource.
     * @param resource
     *        the resource to fetch the IContainer for
     * @param item
     *        the item that the resource represents
     * @return the IContainer for resource if one exists, otherwise the original resource
     */
    private IResource X_getIContainerIfContainer(IResource resource, IApplicationItem item) {
        // A directory-type item is stored as a content file inside its own folder, so the folder,
        // its parent, is the resource that stands for the item.
        if ( ProjectAdaptorExtensionRegistry.getInstance().isDirectoryType(item.getType()) ) {
            resource = resource.getParent();
        }
        return resource;
    }

    @Override
    public List<IApplicationItem> search( IProject project, SearchResourceProperties searchCriteria, IProgressMonitor monitor ) throws OperationCanceledException {
        // Delegates to IApplicationItemBackingStores, passing this adaptor as the store to search.
        return IApplicationItemBackingStores.search(this, project, searchCriteria, monitor);
    }

    @Override
    public List<IApplicationItem> search( IFile[] scope, SearchResourceProperties searchCriteria, IProgressMonitor monitor ) {
        return IApplicationItemBackingStores.search(scope, this, searchCriteria, monitor);
    }

    @Override
    public IApplicationItem getApplicationItemWithResource(IFile resource) {
        // Reads the file's meta attributes and looks the id up in the cache only; it never creates
        // an item, and returns null when there is no id or it is not cached.
        try {
            return X_getItem(ApplicationModelBuilder.getMetaAttributes(resource));
        } catch ( CoreException e ) {
            throw X_wrapException( resource, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
        }
    }

    /**
     * Walks up the parent chain, starting with the item itself; returns null when neither the item
     * nor any ancestor has the given type.
     */
    private static IApplicationItem X_getAncestorOrSelfOfType( IApplicationItem item, String type ) {
        if ( item.getType().equals( type ) ) {
            return item;
        } else {
            if ( item.getParent() != null ) {
                return X_getAncestorOrSelfOfType( item.getParent(), type );
            }
        }
        return null;
    }

    /**
     * No items exist until initialise runs or a lazy lookup creates them.
     */
    public ProjectAdaptor( Project project, IApplicationModelEventSupport eventSupport, IApplicationModel appModel ) {
        m_project = project;
        m_eventSupport = eventSupport;
        m_model = appModel;
    }

    /**
     * Looks up the type's factory and the parent item; an unknown parent throws
     * IllegalStateException and an unknown type throws IllegalArgumentException from
     * X_checkAddItemPreConditions. Directory types get a new folder holding a config file, other
     * types a single file in the parent's folder. Both paths pass fireCreate as true, so
     * ITEM_CREATED is fired for the new item.
     */
    IApplicationItem addItem(final String parentId, final String name, final String type, final EditableResource editableResource,
    		IApplicationItemBackingStoreAddNewItemCallback callback) {


        EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory( type );
        IApplicationItem parent = getItem( parentId );
        if ( parent == null ) {
            throw new IllegalStateException( MessageFormat.format( GHMessages.ProjectAdaptor_cannotAddChildItem1, name, parentId ) );
        }

        X_checkAddItemPreConditions( type, factory, X_fileOf( parent ), parent );

        if ( ProjectAdaptorExtensionRegistry.getInstance().isDirectoryType( type ) ) {
            return X_addItemDirectoryType(name, editableResource, callback, factory, parent, true);
        } else {
        	return X_addItemLeafType(name, editableResource, callback, factory, parent, true);
        }
    }

    /**
     * Only leaf types can be cloned. The copy is written next to the parent's other children under
     * a unique name built from name, and X_asCloneInputStream gives it a fresh id so the two items
     * do not collide in the cache.
     */
    IApplicationItem cloneItem(String parentId, String name, IApplicationItem source) {

        if ( ProjectAdaptorExtensionRegistry.getInstance().isDirectoryType( source.getType() ) ) {
            throw new UnsupportedOperationException();
        }

        IApplicationItem parent = getItem( parentId );
        String filename = getBackingStoreName( parent.getType(), source.getType(), name );
        try {
            return X_saveNew(parent, filename, X_asCloneInputStream(source), true);
        } catch (GHException ghe) {
            // GHException is checked, so it is wrapped in a RuntimeException to leave the method
            // signature unchanged.
            throw new RuntimeException( ghe ); //rethrow
        }
    }

    /**
     * Children of an item are stored in the folder that holds the item's file: for a directory
     * item that is its own folder, and for the root item the project root, where config.ggp lives.
     */
    private IContainer X_folderOf( IApplicationItem parent ) {
        return X_fileOf(parent).getParent();
    }

    /**
     * Checks the cache only and never lazy-loads, unlike getItem, so in lazy-load mode it can be
     * false for an id that getItem would resolve.
     */
    boolean containsItem( String itemID ) {
        if ( itemID == null ) {
            return false;
        }

        if ( m_items.containsKey( itemID ) ) {
            return true;
        }
        return false;
    }

    EditableResource findEditableResourceWithId( String id ) {
        return findEditableResourceWithId( id, ResourceDeserialisationContext.createDefaultContext() );
    }

    /**
     * Returns null for a null id or when no item matches; the id is copied onto the loaded
     * resource except in META mode.
     */
    EditableResource findEditableResourceWithId( String id , ResourceDeserialisationContext context ) {
        if ( id == null ) {
            return null;
        }

        IFile file = X_getFileWithId( id );
        if ( file == null ) {
            return null;
        }

        EditableResource er = X_createEditableResource( file , context );
        if ( er != null && context.getMode() != ResourceDeserialisationContext.Mode.META ) {
            er.setID( id );
        }
        return er;
    }

    @Override
    public EditableResource findEditableResourceWithPath( String path, ResourceDeserialisationContext context ) {
        // path is resolved from the project root and must name a file; when nothing is found,
        // X_createEditableResource throws NullPointerException.
        return X_createEditableResource( X_findFileWithPath( path ), context );
    }

    @Override
    public IFile findFileWithId( String id ) {
        IApplicationItem item = getItem( id );
        if ( item == null ) {
            return null;
        }
        return X_fileOf( item );
    }

    /**
     * For directory-type items this returns the item's folder rather than its content file.
     */
    private IResource X_getResourceWithId( String id ) {
        IApplicationItem item = getItem( id );
        if ( item == null ) {
            return null;
        }
        return X_getIContainerIfContainer(X_fileOf( item ), item);
    }

    /**
     * Every item in this adaptor is built by X_createItem as a DefaultApplicationItem, which is
     * what makes this cast hold.
     */
    private IFile X_fileOf( IApplicationItem item ) {
        return ((DefaultApplicationItem) item).getFile();
    }

    @Override
    public String getApplicationItemName( String childType, String parentType, String backingStoreName ) {

        String workingCopy = backingStoreName;
        for( BackingStoreNameTranslator translator : Lists.reverse( NAME_TRANSLATORS ) ) {
            workingCopy = translator.getApplicationItemName( childType, parentType, workingCopy );
            if ( workingCopy == null ) {
                break;
            }
        }
        return workingCopy;
    }

    /**
     * Prefers the selfDescribing meta attribute; without it the raw file or folder name is used
     * and a warning is logged.
     */
    private String X_getSelfDescribingName(Map<String, String> attributes, String backingStoreName) {
        String metaName = attributes.get( "selfDescribing" );
        if ( metaName != null ) {
            return metaName;
        } else {
            log.log( Level.WARNING, MessageFormat.format( META_ATTRIBUTE_WARNING, backingStoreName ) );
            return backingStoreName;
        }
    }

    @Override
    public String getBackingStoreName( String parentType, String childType, String workingCopy ) {

        for( BackingStoreNameTranslator translator : NAME_TRANSLATORS ) {
            workingCopy = translator.getBackingStoreName( parentType, childType, workingCopy );
        }
        return workingCopy;
    }

    /**
     * Returns null for a null id, an unknown id or a file that does not exist; the lookup itself
     * may lazily create the item.
     */
    InputStream getInputStream( final String id ) {
        if ( id == null ) {
            return null;
        }
        IFile resource = X_getFileWithId( id );
        return X_getInputStream(resource);
    }

    /**
     * Contents are read after a refresh; the caller owns the returned stream and must close it.
     */
    private InputStream X_getInputStream(IFile resource) {
        if ( resource != null && resource.exists() ) {
            try {
                return ModelUtils.getRefreshedContents( resource );
            } catch ( CoreException e ) {
                throw X_wrapException( resource, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
            }
        }
        return null;
    }

    /**
     * The file is addressed by filename relative to the folder that holds the parent's children
     * (see X_folderOf).
     */
    private IFile X_getFile( String parentId, String filename ) {
        return X_folderOf( getItem( parentId ) ).getFile( new Path( filename ) );
    }

    /**
     * Unlike containsItem, this may resolve and create the item in lazy-load mode.
     */
    IApplicationItem getItem( String id ) {
        return X_findItem(id);
    }

    /**
     * Scans a snapshot of the cache, so only items already loaded are returned and none are
     * lazy-loaded.
     */
    Collection<IApplicationItem> getItemsOfType(final String type) {
        final List<IApplicationItem> itemsOfType = new ArrayList<IApplicationItem>();
        for (IApplicationItem item : getItems()) {
            if (item.getType().equals(type)) {
                itemsOfType.add(item);
            }
        }
        return itemsOfType;
    }

    Collection<IApplicationItem> getItemsOfType(final Collection<String> types) {
        final List<IApplicationItem> itemsOfType = new ArrayList<IApplicationItem>();
        for (IApplicationItem item : getItems()) {
            if (types.contains( item.getType() ) ) {
                itemsOfType.add(item);
            }
        }
        return itemsOfType;
    }

    @Override
    public String getRelativePath( String id ) {
        IFile resource = X_getFileWithId( id );
        if ( resource != null ) {
            return new StringBuilder().append( "/" ).append( resource.getProjectRelativePath().toString() ).toString();
        }
        return null;
    }

    @Override
    public void initialise( ProblemsModel problem ) throws OperationCanceledException {

        IContainer rootResource = X_getProjectRoot();

        PairValue<IApplicationItem, EditableResource> item = X_createRootItem( rootResource.getFile( new Path( "config.ggp" ) ), problem );

        m_eventSupport.fireEvent( m_model, ApplicationModelEventType.ITEM_ADDED, item.getFirst(), item.getSecond() );

        X_initialise( item.getFirst(), rootResource, problem );

        X_addImplicitReferences();
    }

    /**
     * Lazy-load mode is on exactly when the project can resolve ids to files itself; it decides
     * whether X_findItem creates missing items and whether attributes are read from file contents.
     */
    boolean isLazyLoad() {
        return m_project instanceof IApplicationItemBackingStoreResourceResolver;
    }

    /**
     * Moves the file, or for directory types the whole folder, into the new parent's folder under
     * a name from the translators. The cache is not touched here; the move delta later reaches
     * resourceChanged as ITEM_MOVED, which relinks the item.
     */
    void moveItem( String itemID, String newParentID) {


        IApplicationItem item = getItem( itemID );
        IApplicationItem newParent = getItem( newParentID );

        X_checkMoveItemPreConditions( item, newParent );
        IResource resource = X_fileOf( item );
        resource = X_getIContainerIfContainer(resource, item);
        String name = getBackingStoreName( newParent.getType(), item.getType(), item.getName() );

        try {
            // The force flag is true, so the move goes ahead even when the resource is out of sync
            // with the file system.
            resource.move( X_folderOf( newParent ).getFullPath().append( name ), true, null );
        } catch ( CoreException e ) {
            throw X_wrapException( resource, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
        }
    }

    /**
     * The root item has no parent, so detaching it does nothing.
     */
    private static void X_detachParent( IApplicationItem item ) {
        IApplicationItem parent = item.getParent();
        if ( parent != null ) {
            parent.removeChild( item );
        }
    }

    /**
     * Looks for relativePath first below the folder that contains the item's resource, then from
     * the project root. Null comes back when the base is the project root or missing, when
     * relativePath is null, or when both lookups fail. Any exception, including one from an
     * unknown id, is logged and also gives null.
     */
    private IResource X_resolvePath(final String id, final String relativePath) {
    	try {
        	final IContainer base = X_getResourceWithId(id).getParent();
        	if(base == X_getProjectRoot() || relativePath == null || base == null) {
        		return null;
        	}

        	IResource relativeResource = base.findMember(relativePath);
        	if(relativeResource != null) {
        		return relativeResource;
        	}

        	IResource absoluteResource = X_getProjectRoot().findMember(relativePath);
        	if(absoluteResource == null) {
        		return null;
        	} else {
        		return absoluteResource;
        	}
		} catch (Exception exception) {
			log.log(Level.SEVERE, null, exception);
			return null;
		}
    }

    @Override
    public String relativizePath(final String id, final String absolutePath) {
    	try {
        	final IResource parentResource                  = X_getResourceWithId(id).getParent();
        	final IResource targetResource                  = X_getProjectRoot().findMember(absolutePath);

        	// object on same level
        	if(parentResource.equals(targetResource)) {
        		return ".";
        	}

        	// object on parent level
        	if(parentResource.equals(targetResource.getParent())) {
        		return targetResource.getName();
        	}

        	IResource commonParent = IResourceUtils.getCommonAncestorOrSelf(parentResource, targetResource.getParent());
        	if(commonParent == null || commonParent.equals(X_getProjectRoot())) {
        		// no useable common parent that we can make relative from
        		return absolutePath;
        	}

        	StringBuilder buffer = new StringBuilder();

        	IResource p = parentResource;
        	// Each step up adds one "../" before the check, so reaching commonParent after n steps
        	// gives n levels; if the top is reached without meeting it, p is null and the absolute
        	// path is returned.
        	while( (p = p.getParent()) != null ) {
        		buffer.append("../");
        		if(p.equals(commonParent)) {
        			break;
        		}
        	}
        	if(p != null) {
        		return buffer.toString() + IResourceUtils.createPathTo(targetResource, commonParent);
        	} else {
        		return absolutePath;
        	}
		} catch (Exception exception) {
			// Any exception, for example a path that matches no resource, is logged and the input
			// path is returned unchanged.
			log.log(Level.SEVERE, null, exception);
			return absolutePath;
		}
    }

    /**
     * Deletes the file, or the folder for directory types, without force. The item leaves the
     * cache only when the REMOVED delta reaches X_resourceRemoved.
     */
    void removeItem( String id ) {
        IApplicationItem item = getItem( id );
        IResource resource = X_fileOf( item );
        resource = X_getIContainerIfContainer(resource, item);
        try {
            resource.delete( false, null );
        } catch ( CoreException e ) {
            throw X_wrapException( resource, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
        }
    }

    /**
     * Does nothing for an unknown id. The new name is made unique within the parent's folder, and
     * the move is skipped when it would leave the name unchanged.
     */
    void renameItem( String id, String newApplicationName ) {

        IApplicationItem item = getItem( id );
        IResource resource = item == null ? null : X_fileOf( item );
        if ( resource == null || item == null ) {
            return;
        }

        resource = X_getIContainerIfContainer(resource, item);
        String backingStoreName = getBackingStoreName( item.getParent().getType(), item.getType(), newApplicationName );

        try {
            IContainer container = X_folderOf( item.getParent() );
            String newResourceName = IResourceUtils.generateUniqueName(container, backingStoreName, resource);
            if ( !resource.getName().equals(newResourceName) ) {
                // A relative path makes move rename the resource in place inside its current
                // folder; the cache entry is updated later by the ITEM_RENAMED delta.
                resource.move( new Path( newResourceName ), false, null );
            }
        } catch ( CoreException e ) {
            throw X_wrapException( resource, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
        }
    }

	@Override
	public String resolvePath(final String id, final String relativePath) {
		final IResource resource = X_resolvePath(id, relativePath);

		if(resource != null) {
			return resource.getProjectRelativePath().toString();
		} else {
			log.log(Level.FINER, "path did not resolve to a resource: " + relativePath);
			return relativePath;
		}
	}

    @Override
    public void resourceChanged( IResourceChangeEvent event ) {
        if ( event.getDelta() == null ) {
            return;
        }

        SortedVistor vistor = new SortedVistor();
        try {
            event.getDelta().accept( vistor );
        } catch ( CoreException e ) {
            // CoreException is checked, so it is wrapped in an unchecked exception to pass through
            // the listener method.
            throw new RuntimeException( e );
        }
        vistor.process();

        X_reloadCustomFunctions( event );
    }

    /**
     * Only the workspace root and projects have an empty project-relative path, so the visitor
     * descends from them and stops at their direct members. Any such member named Functions, in
     * any project in the delta, reloads the custom functions from m_project's root location.
     */
    private void X_reloadCustomFunctions( IResourceChangeEvent event ) {

        try {
            event.getDelta().accept( new IResourceDeltaVisitor() {
                @Override
                public boolean visit( IResourceDelta delta ) {

                    IPath path = delta.getProjectRelativePath();
                    if ( path.isEmpty() ) {
                        return true;
                    }

                    if ( "Functions".equals( path.lastSegment() ) ) {
                        new CustomFunctionsLoader( m_project.getRoot().getLocationURI() ).loadCustomFunctions();
                    }

                    return false;
                }
            } );
        } catch ( CoreException e ) {
            throw new RuntimeException( e );
        }

    }

    /**
     * Serialises into memory before touching the file, so an IOException leaves the stored
     * contents as they were. An unknown id is ignored without error; setContents is forced and
     * keeps no local history.
     */
    void saveExisting( String id, EditableResource editableResource) throws IOException {

        IFile file = X_getFileWithId( id );
        if ( file != null ) {

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            editableResource.serialise( os );
            try {
                file.setContents( new ByteArrayInputStream( os.toByteArray() ), true, false, null );
            } catch ( CoreException e ) {
                throw X_wrapException( file, e, RESOURCE_SERIALISATION_ERROR_TEMPLATE );
            }
        }
    }

    /**
     * For an item of type T, every type R that IMPLICIT_TYPE_REFERENCES lists for T adds a
     * reference from the nearest ancestor-or-self of type R to the item.
     */
    private void X_addImplicitReference( IApplicationItem item ) {

        Collection<String> refs = IMPLICIT_TYPE_REFERENCES.get( item.getType() );
        if ( refs != null ) {
            for( String ref : refs ) {
                X_addImplicitReference( item, ref );
            }
        }
    }

    /**
     * Nothing is added when no ancestor-or-self has the referrer type.
     */
    private void X_addImplicitReference( IApplicationItem item, String refererType ) {
        IApplicationItem refererItem = X_getAncestorOrSelfOfType( item, refererType );
        if ( refererItem != null ) {
            m_model.addReference( refererItem.getID(), item.getID() );
        }
    }

    /**
     * Goes by referrer type instead of by item: each key of the map from GeneralUtils.reverseMap
     * is used as a referrer type, and every cached item whose type is in that key's value set gets
     * a reference from its nearest ancestor-or-self of that type.
     */
    private void X_addImplicitReferences() {
        Map<String, Set<String>> reverse = GeneralUtils.reverseMap( IMPLICIT_TYPE_REFERENCES );
        for ( Map.Entry<String, Set<String>> refs : reverse.entrySet() ) {
            for (IApplicationItem referenceItem : getItemsOfType( refs.getValue())) {
                X_addImplicitReference( referenceItem, refs.getKey() );
            }
        }
    }

    /**
     * For every factory of type T and each direct reference type R it declares, R maps to a
     * collection that contains T. Example: factories of types A and B that both list R give R
     * mapped to [A, B]; a repeat of the same T is skipped. When a collection grows it is rebuilt
     * as a new unmodifiable list.
     */
    private static Map<String, Collection<String>> getImplicitReferenceTypes() {
        Map<String, Collection<String>> implicts = new HashMap<String, Collection<String>>();
        for ( EditableResourceFactory factory : EditableResourceManager.getInstance().getFactories() ) {

            for ( String ref : factory.getDirectReferenceTypes() ) {
                if ( ! implicts.containsKey( ref ) ) {
                    implicts.put( ref, Collections.unmodifiableCollection( Collections.singleton( factory.getType() ) ) );
                } else {
                    Collection<String> references = implicts.get( ref );
                    if ( ! references.contains( factory.getType() ) ) {
                        List<String> list = new ArrayList<String>(references.size() + 1 );
                        list.addAll( references );
                        list.add( factory.getType() );
                        implicts.put( ref, Collections.unmodifiableCollection( list ) );
                    }
                }
            }
        }
        return Collections.unmodifiableMap( implicts );
    }

    /**
     * Uses a default resource from the factory when none is given, and lets the callback adjust it
     * before it is serialised. The folder name comes from the translators and is made unique. The
     * file inside is "config." plus the type's extension, and folder and file are created in one
     * workspace operation scheduled on the parent folder.
     */
    private IApplicationItem X_addItemDirectoryType(final String name, EditableResource editableResource,
			final IApplicationItemBackingStoreAddNewItemCallback itemCallback, final EditableResourceFactory factory,
			final IApplicationItem parent, final boolean fireCreate) {

    	if ( editableResource == null ) {
			editableResource = factory.create(m_project);
		}

    	itemCallback.preEditableResourceSerialisation(editableResource);

		final String backingStoreName = getBackingStoreName(parent.getType(), editableResource.getType(), name);
		final IContainer parentFolder = X_folderOf(parent);

		try {

		    final InputStream contents = X_asInputStream( editableResource );
		    final String filename = "config." + EditableResourceManager.getInstance().getEditableResourceFileExtension( editableResource.getType() );

		    // A one-element array carries the result out of the anonymous runnable, which cannot
		    // assign a local variable.
		    final IApplicationItem[] item = new IApplicationItem[1];
		    parentFolder.getWorkspace().run( new IWorkspaceRunnable() {
                @Override
                public void run( IProgressMonitor monitor ) throws CoreException {
                    item[0] = X_saveNew(newFolder(parentFolder, backingStoreName), filename, contents, parent, fireCreate);
                }

                private IFolder newFolder( IContainer parent, String name ) throws CoreException {
                    IFolder resourceFolder = parent.getFolder( new Path( IResourceUtils.generateUniqueName( parent, name) ) );
                    resourceFolder.create( false, true, null );
                    return resourceFolder;
                }
            }, parentFolder, IResource.FORCE, null );
		    return item[0];
		} catch (CoreException ce) {
		    throw X_wrapException(parentFolder, ce, RESOURCE_DESERIALISATION_ERROR_TEMPLATE);
		}
	}

    /**
     * Uses a default resource from the factory when none is given, and lets the callback adjust it
     * before serialisation. The name comes from the translators, and X_saveNew makes it unique
     * within the parent's folder.
     */
    private IApplicationItem X_addItemLeafType(final String applicationItemName, EditableResource editableResource,
			final IApplicationItemBackingStoreAddNewItemCallback itemCallback, final EditableResourceFactory itemFactory,
			final IApplicationItem parent, final boolean fireCreate) {

    	if ( editableResource == null ) {
			editableResource = itemFactory.create(m_project);
		}

    	itemCallback.preEditableResourceSerialisation(editableResource);

		final String filename = getBackingStoreName( parent.getType(), editableResource.getType(), applicationItemName );

		return X_saveNew(parent, filename, X_asInputStream(editableResource), fireCreate);
	}

	/**
	 * Throws IllegalArgumentException when the type has no factory or when the parent item or its
	 * file is missing.
	 */
	private void X_checkAddItemPreConditions( String type, EditableResourceFactory itemFactory, IResource associatedResource, IApplicationItem associatedItem ) {

	    if ( itemFactory == null ) {
            throw new IllegalArgumentException( MessageFormat.format( GHMessages.ProjectAdaptor_cannotAddChildItem2, type ) );
        }

        if ( associatedResource == null || associatedItem == null ) {
            throw new IllegalArgumentException( GHMessages.ProjectAdaptor_couldNotAddItem );
        }

	}

    /**
     * Rejects a null item, a null target, and a move to the item's current parent, which would be
     * a no-op.
     */
    private void X_checkMoveItemPreConditions( IApplicationItem item, IApplicationItem newParent ) {

        if ( item == null ) {
            throw new IllegalArgumentException( GHMessages.ProjectAdaptor_couldNotMoveItem1 );
        }

        if ( newParent == null ) {
            throw new IllegalArgumentException( GHMessages.ProjectAdaptor_couldNotMoveItem2 );
         }

        if ( newParent.equals( item.getParent() ) ) {
            throw new IllegalArgumentException( GHMessages.ProjectAdaptor_couldNotMoveItem3 );
        }
    }

    /**
     * Leaf items are marked preemptive only in lazy-load mode and never fire ITEM_CREATED later.
     */
    private PairValue<IApplicationItem, EditableResource> X_createLeafItem( IApplicationItem parent, IFile file, ProblemsModel problems, final Map<String, String> attributes ) {
        return X_createApplicationItem( parent, file, X_getName(attributes, file), problems, isLazyLoad(), false, attributes );
    }

    /**
     * The root item is named after the project definition, whatever the file is called, and has no
     * parent.
     */
    private PairValue<IApplicationItem, EditableResource> X_createRootItem( IFile file, ProblemsModel problem ) {
        final Map<String, String> attributes = X_getAttributes(file, isLazyLoad());
        return X_createApplicationItem( null, file, new NameProvider() {
            @Override
            public String get(IApplicationItem parent, String type) {
                return m_project.getProjectDefinition().getName();
            }
        }, problem, isLazyLoad(), false, attributes );
    }

    /**
     * Returns a provider, not a name, so the name is worked out when asked, with the parent and
     * type known at that time. For a folder content file the folder's name is used, since the file
     * stands for the folder.
     */
    private NameProvider X_getName(final Map<String, String> attributes, IResource resource) {
        if(isFileForContainer(resource)) {
            resource = resource.getParent();
        }
        final String backingStoreName = resource.getName();

        return new NameProvider() {
            @Override
            public String get( IApplicationItem parent, String type ) {
                String applicationName = getApplicationItemName( type, parent == null ? null : parent.getType(), backingStoreName);
                if(applicationName == null) {
                    applicationName = X_getSelfDescribingName(attributes, backingStoreName);
                }
                return applicationName;
            }
        };
    }

    /**
     * A file counts as a folder's content file when its name is one of the registry's directory
     * search candidates.
     */
    private static boolean isFileForContainer(IResource resource) {
        if(resource instanceof IFile &&
           ProjectAdaptorExtensionRegistry.getInstance().isDirectorySearchCandidate(resource.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the attributes itself and passes no problems model, so a duplicate id found here is
     * logged but not reported as a problem.
     */
    private PairValue<IApplicationItem, EditableResource> X_createApplicationItem( IApplicationItem parent, IFile resource, boolean preemptive, boolean fireCreated) {
        Map<String, String> attributes = X_getAttributes(resource, preemptive);

        return X_createApplicationItem( parent, resource, X_getName(attributes, resource), null, preemptive, fireCreated, attributes );
    }

    /**
     * Needs both a factory for the attributes and an id; otherwise it logs at INFO and returns
     * null. On success the item is linked to its parent, put in the cache (replacing any item with
     * the same id) and paired with an editable resource built only from the meta attributes.
     */
    private PairValue<IApplicationItem, EditableResource> X_createApplicationItem( IApplicationItem parent, IFile file, NameProvider name, ProblemsModel model, boolean preemptive, boolean fireCreated, Map<String, String> attributes) {

        EditableResourceFactory factory = MetaEditableResources.getFactory( attributes );
        if ( factory != null ) {
            String id = X_getID( attributes );
            if ( id != null ) {
                IApplicationItem item = X_createItem( parent, id, name, factory, file, preemptive, fireCreated );
                X_store( item, model );
                return PairValue.of( item, MetaEditableResources.create( attributes ) );
            } else {
                log.log( Level.INFO, "X_getID() returned null in call to X_createApplicationItem for: " + file.getFullPath().toOSString() );
            }
        } else if ( file == null ) {
            log.log( Level.INFO, "IFile was null in call to X_createApplicationItem." );
        } else {
            log.log( Level.INFO, "In call to X_createApplicationItem, EditableResourceFactory could not be retrieved for: " + file.getFullPath().toOSString() );
        }
        return null;
    }

    /**
     * Preemptive reads parse the attributes from the file's refreshed contents; other reads go
     * through ApplicationModelBuilder. The stream is closed in finally, and a failure to close it
     * is only logged.
     */
    private Map<String, String> X_getAttributes(IFile file, boolean preemptive) {
        try {
            final Map<String, String> ret;
            if(preemptive) {
                InputStream is = ModelUtils.getRefreshedContents( file );
                try {
                    ret = MetaEditableResources.getMetaAttributes( is );
                } finally {
                    try {
                        is.close();
                    } catch (IOException exception) {
                        log.log(Level.SEVERE, null, exception);
                    }
                }
            } else {
                ret = ApplicationModelBuilder.getMetaAttributes( file );
            }
            return ret;
        } catch ( CoreException e ) {
            throw X_wrapException( file, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
        }
    }

    /**
     * Only builds the item and links it to its parent; it is cached later by X_store. The parent
     * link comes first, so the child is attached even before it has a name.
     */
    private IApplicationItem X_createItem( IApplicationItem parent, String id, NameProvider name, EditableResourceFactory factory, IFile file, boolean preemptive, boolean fireCreated ) {
        DefaultApplicationItem item = new DefaultApplicationItem( id, factory.getType() );
        if ( parent != null ) {
            parent.addChild( item );
        }

        item.setName( name );
        item.setPreemptive( preemptive );
        item.setFireCreated( fireCreated );

        item.setFile( file );

        return item;
    }

    /**
     * A null file throws NullPointerException. IOException and NoClassDefFoundError are logged and
     * rethrown as IllegalStateException naming the file's path; other runtime exceptions pass
     * through unchanged.
     */
    private EditableResource X_createEditableResource( IFile resource , ResourceDeserialisationContext context ) {

        if ( resource == null ) {
            throw new NullPointerException( GHMessages.ProjectAdaptor_resourceNotBeNull );
        }

        try {
            return ResourceDeserialisationContext.createEditableResource( m_project, X_createSource( resource ), context);
        } catch ( IOException e ) {
            log.log( Level.WARNING, MessageFormat.format( RESOURCE_DESERIALISATION_ERROR_TEMPLATE, resource.getProjectRelativePath() ) );
            throw new IllegalStateException( MessageFormat.format( RESOURCE_DESERIALISATION_ERROR_TEMPLATE, resource.getProjectRelativePath() ), e );
        } catch ( NoClassDefFoundError e ) {
            log.log( Level.WARNING, MessageFormat.format( RESOURCE_DESERIALISATION_ERROR_TEMPLATE, resource.getProjectRelativePath() ) );
            throw new IllegalStateException( MessageFormat.format( RESOURCE_DESERIALISATION_ERROR_TEMPLATE, resource.getProjectRelativePath() ), e );
        }
    }

    /**
     * Reads attributes and contents anew on every call, not once, wrapping any CoreException as
     * unchecked.
     */
    private static ResourceDeserialisationContext.ResourceSource X_createSource( final IFile resource ) {
        if ( resource == null ) {
            throw new NullPointerException( GHMessages.ProjectAdaptor_resourceNotBeNull );
        }
        return new MetaEditableResources.ResourceMetaSource() {

            @Override
            public Map<String, String> getAttributes() {
                try {
                    return ApplicationModelBuilder.getMetaAttributes( resource );
                } catch ( CoreException e ) {
                    throw X_wrapException( resource, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
                }
            }

            @Override
            public InputStream getInputStream() {
                try {
                    return ModelUtils.getRefreshedContents( resource );
                } catch ( CoreException e ) {
                    throw X_wrapException( resource, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
                }
            }
        };
    }

    /**
     * Returns the exception instead of throwing it so callers can write throw
     * X_wrapException(...); only a null resource throws here, as IllegalArgumentException. Both
     * branches log at WARNING with the cause attached.
     */
    private static IllegalStateException X_wrapException( IResource resource, CoreException e, String messageTemplate ) {
        if ( resource == null ) {
            throw new IllegalArgumentException( GHMessages.ProjectAdaptor_resourceNotBeNull, e );
        }

        // An out-of-sync resource gets the sync template, whatever template the caller passed.
        if ( !resource.isSynchronized( IResource.DEPTH_ZERO ) ) {
            log.log( Level.WARNING, MessageFormat.format( SYNC_ERROR_TEMPLATE, resource.getProjectRelativePath() ), e );
            return new IllegalStateException( MessageFormat.format( SYNC_ERROR_TEMPLATE, resource.getProjectRelativePath() ), e );
        } else {
            log.log( Level.WARNING, MessageFormat.format( messageTemplate, resource.getProjectRelativePath() ), e );
            return new IllegalStateException( MessageFormat.format( messageTemplate, resource.getProjectRelativePath() ), e );
        }
    }

    /**
     * Returns the first directory search candidate file that exists in the container, or null if there is none.
     */
    private static IFile findFolderContentFile(IContainer container) {
        // Candidates are tried in registry order, so when a folder holds several the first that
        // exists wins.
        for(String candidate : ProjectAdaptorExtensionRegistry.getInstance().getDirectorySearchCandidates()) {
            final IFile file = container.getFile(new Path(candidate));
            if(file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * findMember gives null for a missing path, which the cast passes on; the path must name a
     * file.
     */
    private IFile X_findFileWithPath( String path ) {
        return (IFile) X_getProjectRoot().findMember( path );
    }

    /**
     * A null id throws here, while X_findItem returns null for it; the lookup may lazily create
     * the item.
     */
    private IFile X_getFileWithId( String id ) {
        if ( id == null ) {
            throw new NullPointerException( GHMessages.ProjectAdaptor_idNotBeNull );
        }
        return X_findItem( id ) == null ? null : ((DefaultApplicationItem) X_findItem( id )).getFile();
    }

    /**
     * Finds the problem already raised for this id, so that later duplicates join it instead of
     * adding new problems.
     */
    private DuplicatedResourceIDProblem X_findTargetProblem( String itemID, ProblemsModel model ) {
        for( Problem error : model.getAllProblems() ) {
            if ( error instanceof DuplicatedResourceIDProblem && ((DuplicatedResourceIDProblem)error).getProblemID().equals( itemID ) ) {
                return (DuplicatedResourceIDProblem) error;
            }
        }
        return null;
    }

    /**
     * Returns a copy, so callers can iterate while the cache changes.
     */
    Collection<IApplicationItem> getItems() {
        return new ArrayList<IApplicationItem>( m_items.values() );
    }

    /**
     * In lazy-load mode a missing id is resolved inside a workspace operation with no scheduling
     * rule. The project fills in the file and the parent id; the parent is fetched, and created if
     * needed, before the child, so ancestors appear top-down. Created items are preemptive. The
     * result is read from the cache afterwards and is null when nothing was resolved.
     */
    private IApplicationItem X_findItem( String id ) {
        if ( id == null ) {
            return null;
        }

        if ( m_items.get( id ) == null && isLazyLoad() ) {

            try {
               ResourcesPlugin.getWorkspace().run( new IWorkspaceRunnable() {

                    // Single-element arrays receive the resolver's two outputs; a null file means
                    // the id is unknown and no item is made.
                    protected PairValue<IApplicationItem, IFile> fetchFile(String id) {
                        String[] parentID = new String[1];
                        IFile[] resource = new IFile[1];

                        ( ( IApplicationItemBackingStoreResourceResolver) m_project).resolve(id, resource, parentID);
                        IFile file = resource[0];
                        if ( file == null ) {
                            log.log(Level.INFO, "item was not resolved for " + id );
                            return null;
                        }
                        return PairValue.of (createItem(parentID[0], file ), file);
                    }

                    // A null parent id means the file is the root; each item is created with no
                    // problems model, so duplicate ids are only logged.
                    protected IApplicationItem createItem(String parentId, IFile file) {
                        PairValue<IApplicationItem, EditableResource> item = null;
                        if ( parentId == null ) {
                            item = X_createRootItem( file, null );
                        } else {
                            item = X_createLeafItem(fetchItem(parentId), file, null, X_getAttributes(file, true));
                        }

                        if (item == null) {
                            log.log(Level.INFO, "item was not created " + file.getProjectRelativePath() );
                            return null;
                        }
                        return item.getFirst();
                    }

                    // Checks the cache first, so an ancestor that already exists is reused and not
                    // created again.
                    protected IApplicationItem fetchItem( String id ) {
                        IApplicationItem item = m_items.get( id );
                        if ( item != null ) {
                            return item;
                        }
                        return fetchFile(id).getFirst();

                    }

                    @Override
                    public void run( IProgressMonitor monitor ) throws CoreException {
                        fetchFile( id );
                    }
                }, null, 0, null );
            } catch ( CoreException e ) {
                throw new RuntimeException( e );
            }
        }
        return m_items.get( id );
    }

    private IProject X_getProjectRoot() {
        return m_project.getRoot();
    }

    /**
     * Walks one folder level: subfolders become items through X_processContainer, and files become
     * leaf items unless they are a folder's content file, which is skipped here because its
     * folder's item is built from it. Deferred files run after all members of the folder.
     */
    private void X_initialise( IApplicationItem parent, IResource resources, ProblemsModel problems ) throws OperationCanceledException {

        if ( parent == null || !(resources instanceof IContainer) )
            return;

        try {
            // Files whose types have dependencies are processed after the others, in dependency order.
            Map<String, Collection<Runnable>> orderedFiles = new HashMap<String, Collection<Runnable>>();

            IResource[] members = ( (IContainer) resources ).members();
            for ( int i = 0; i < members.length; i++ ) {
                IResource resource = members[ i ];
                if ( resource instanceof IContainer ) {
                    X_processContainer( parent, problems, (IContainer) resource );
                }
                else if(!isFileForContainer(resource)) {
                    X_processFile( parent, problems, orderedFiles, (IFile) resource );
                }
            }

            X_processDependentFiles( parent, problems, orderedFiles );
        } catch ( CoreException e ) {
            throw X_wrapException( resources, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
        }
    }

    /**
     * Tries "config." plus the folder's extension first; a folder named X.e gives config.e. When
     * that name is a registered candidate but the file is missing, the folder is skipped without
     * trying other candidates. Otherwise the first existing candidate is used. A folder without an
     * extension gives "config.null".
     */
    private void X_processContainer( IApplicationItem parent, ProblemsModel problems, IContainer container ) {
        try {
            String likely = "config." + container.getFileExtension();
            if(ProjectAdaptorExtensionRegistry.getInstance().isDirectorySearchCandidate(likely)) {
                IFile child = container.getFile( new Path( likely ) );
                if ( child.exists() ) {
                    X_initialiseContainer( parent, container, child, problems );
                }
            } else {
                IFile child = findFolderContentFile(container);
                if ( child != null ) {
                    X_initialiseContainer( parent, container, child, problems );
                }
            }
        } catch ( IllegalStateException exception ) {
            // Only IllegalStateException is caught, so one unreadable folder is logged and the
            // walk goes on with its siblings.
            log.log( Level.SEVERE, null, exception );
        }
    }

    /**
     * Only files with an editable-resource extension are read. Files whose type has dependencies
     * are held back per type as runnables, with the attributes read now; the rest become items at
     * once. The order among held-back files of one type is not fixed.
     */
    private void X_processFile( final IApplicationItem parent, final ProblemsModel problems, Map<String, Collection<Runnable>> processLater, final IFile file ) {

        if ( EditableResourceManager.getInstance().isFileExtensionOfEditableResource( file.getFileExtension() ) ) {

            ResourceTypeDependencyRegistry reg = ResourceTypeDependencyRegistry.getInstance();
            final Map<String, String> attributes = X_getAttributes(file, isLazyLoad());
            String type = attributes.get( "type" );
            if ( reg.hasDependencies(type) ) {
                Collection<Runnable> files = processLater.get(type);
                if ( files == null ) {
                    processLater.put( type, files = new HashSet<Runnable>() );
                }
                files.add( new Runnable() {
                    @Override
                    public void run() {
                        X_processFile( parent, problems, file, attributes);
                    }
                });
            } else {
                X_processFile( parent, problems, file, attributes);
            }

        }
    }

    /**
     * A file that yields no item, for lack of a factory or an id, is skipped without an event.
     */
    private void X_processFile( final IApplicationItem parent, final ProblemsModel problems, IFile file, final Map<String, String> attributes ) {
        PairValue<IApplicationItem, EditableResource> pair = X_createLeafItem( parent, file, problems, attributes );
        if ( pair != null ) {
            m_eventSupport.fireEvent( m_model, ApplicationModelEventType.ITEM_ADDED, pair.getFirst(), pair.getSecond() );
        }

    }

    /**
     * Held-back files run type by type, sorted with the registry's comparator when there is more
     * than one type. An IllegalStateException ends the run for this folder: it is logged and the
     * remaining held-back files are not processed.
     */
    private void X_processDependentFiles( final IApplicationItem parent, final ProblemsModel problems, Map<String, Collection<Runnable>> delayed ) {
        ResourceTypeDependencyRegistry reg = ResourceTypeDependencyRegistry.getInstance();
        try {
            Collection<String> types = delayed.keySet();
            if ( types.size() > 1 ) {
                // Iteration over keys has no guaranteed order.
                List<String> orderedTypes = new ArrayList<String>( types );
                Collections.sort( orderedTypes, reg.getComparator() );
                types = orderedTypes;
            }
            for ( String type : types ) {
                for ( Runnable run : delayed.get( type ) ) {
                    run.run();
                }
            }
        } catch ( IllegalStateException exception ) {
            log.log( Level.SEVERE, null, exception );
        }
    }

    /**
     * Builds the item for a folder from its content file, then recurses into the folder so its
     * members become children of the new item. The name is taken from the folder, not from the
     * content file.
     */
    private void X_initialiseContainer( IApplicationItem parent, IResource resource, IFile child, ProblemsModel problems ) {
        Map<String, String> attributes = X_getAttributes(child, isLazyLoad());

        if(attributes.isEmpty() && ProjectAdaptorExtensionRegistry.getInstance().isGuardedSearchCandidate(child)) {
            // no attributes were reported, so read them from the file contents instead
            attributes = X_getAttributes(child, true);
        }

        PairValue<IApplicationItem, EditableResource> createApplicationItem = X_createApplicationItem( parent, child, X_getName(attributes, resource), problems, isLazyLoad(), false, attributes );

        if (createApplicationItem == null) {
            log.log(Level.INFO, String.format( "createApplicationItem was null in call to X_initialiseContainer()" ) );
            if ( parent != null) {
                log.log(Level.INFO, String.format( "parent=%s|%s|%s", parent.getClass().getName(), parent.getType(), parent.getName() ) );
            } else {
                log.log( Level.INFO, "parent is null" );
            }

            if ( child != null ) {
                log.log(Level.INFO, String.format("child=%s|%s|%s", child.getClass().getName(), child.getName(), child.getFullPath() == null ? "null" : child.getFullPath().toOSString() ));
            } else {
                log.log( Level.INFO, "child is null" );
            }

            if ( resource != null ) {
                log.log(Level.INFO, String.format( "resource=%s", resource.getFullPath() == null ? "null" : resource.getFullPath() ) );
            } else {
                log.log( Level.INFO, "resource is null" );
            }

            // Failing to build the item for a folder stops the walk with a NullPointerException,
            // after the details above are logged.
            throw new NullPointerException( MessageFormat.format( GHMessages.ProjectAdaptor_failCreateApplicationItem, child ) );
        }

        m_eventSupport.fireEvent( m_model, ApplicationModelEventType.ITEM_ADDED, createApplicationItem.getFirst(), createApplicationItem.getSecond() );

        X_initialise( createApplicationItem.getFirst(), resource, problems );
    }

    /**
     * Counterpart of X_addImplicitReference; it must run while the item still has its old parents,
     * or the referrer cannot be found.
     */
    private void X_removeImplicitReference( IApplicationItem item ) {
        Collection<String> refs = IMPLICIT_TYPE_REFERENCES.get( item.getType() );
        if ( refs != null ) {
            for( String ref : refs ) {
                X_removeImplicitReference( item, ref );
            }
        }
    }

    private void X_removeImplicitReference( IApplicationItem item, String refererType ) {
        IApplicationItem refererItem = X_getAncestorOrSelfOfType( item, refererType );
        if ( refererItem != null ) {
            m_model.removeReference( refererItem.getID(), item.getID() );
        }
    }

    /**
     * Only removes the cache entry; detaching from the parent is the caller's job.
     */
    private void X_removeLocal( IApplicationItem item ) {
        m_items.remove( item.getID() );
    }

    /**
     * Cache lookup by the id attribute; null when the attributes have no id or the id is not
     * cached, and it never lazy-loads.
     */
    private IApplicationItem X_getItem( Map<String, String> attr ) {
        String id = X_getID( attr );
        if ( id != null ) {
            return m_items.get( id );
        }
        return null;
    }

    private static String X_getID( Map<String, String> attrs ) {
        return attrs.get("id");
    }

    /**
     * Gives a name from the parent and the item type, asked for at the time it is needed.
     */
    interface NameProvider {
        String get(IApplicationItem parent, String type);
    }

    /**
     * Loads the source file as XML, replaces its "id" with a new id and returns the bytes; returns
     * null when the source has no file, and then nothing is written.
     */
    private InputStream X_asCloneInputStream(IApplicationItem source) throws GHException {

        IFile in = X_fileOf( source );
        try {
            if ( in == null ) {
                return null;
            }

            SimpleXMLConfig config = new SimpleXMLConfig();
            config.load( ModelUtils.getRefreshedContents( in ) );
            config.set("id", AbstractEditableResource.createId());

            return new ByteArrayInputStream( config.saveToBytes() );
        } catch ( CoreException e ) {
            throw X_wrapException( in, e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
        }
    }

    private IApplicationItem X_saveNew(IApplicationItem parent, final String srcFilename, final InputStream contents, final boolean fireCreated ) {
        final IContainer folder = X_folderOf(parent);
        return X_saveNew(folder, srcFilename, contents, parent, fireCreated);
    }

	/**
	 * Null contents write nothing and return null.
	 */
	private IApplicationItem X_saveNew(final IContainer folder, final String filename, final InputStream contents, IApplicationItem parent, final boolean fireCreated) {
	    if ( contents != null ) {
    		IFile file = X_saveNew(folder, filename, contents);
    		return X_createApplicationItem(parent, file, fireCreated);
    	}
    	return null;
	}

	/**
	 * A null folder means the project root. The file name is made unique inside the workspace
	 * operation, scheduled on the folder, so another write cannot claim the same name between the
	 * check and the create; the created file is returned.
	 */
	private IFile X_saveNew(final IContainer folder, final String filename, final InputStream contents) {
	    IContainer folder1 = (folder == null) ? X_getProjectRoot() : folder;

		final IFile[] file = new IFile[1];

		try {
            folder1.getWorkspace().run( new IWorkspaceRunnable() {

                @Override
                public void run( IProgressMonitor monitor ) throws CoreException {
                    final String filename1 = IResourceUtils.generateUniqueName(folder1, filename);
                     IFile f = folder1.getFile( new Path( filename1 ) );
                     f.create( contents, true, null);
                     file[0] = f;
                }

            }, folder1, 0, null);
        } catch ( CoreException e ) {
            throw X_wrapException( folder1, e, RESOURCE_SERIALISATION_ERROR_TEMPLATE );
        }

		return file[0];

	}

	/**
	 * Under the lock, either the delta listener's X_resourceAdded has already cached this file's
	 * item, and ITEM_CREATED is fired now, or the item is created here as preemptive and remembers
	 * fireCreated until X_resourceAdded fires ITEM_ADDED and then ITEM_CREATED. On both paths
	 * ITEM_ADDED comes before ITEM_CREATED.
	 */
	private IApplicationItem X_createApplicationItem(IApplicationItem parent, IFile file, boolean fireCreated) {
	    synchronized (m_racePreemptiveCallback) { //guards against a race with preemptive item creation via lazy-loading
	        IApplicationItem item = getApplicationItemWithResource(file);
	        if(item != null) {
	            X_fireCreated(fireCreated, item);
	            return item;
	        }

    	    return X_createApplicationItem( parent, file, true, fireCreated ).getFirst();
	    }
    }

    private void X_fireCreated(boolean fireCreated, IApplicationItem item) {
        if(fireCreated) {
            m_eventSupport.fireEvent( m_model, ApplicationModelEventType.ITEM_CREATED, item, null );
        }
    }

    /**
     * Serialises into memory; an IOException becomes a RuntimeException, and null in gives null
     * out.
     */
    private static InputStream X_asInputStream(final EditableResource contents) {
        if ( contents != null ) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                contents.serialise( baos );
                return new ByteArrayInputStream( baos.toByteArray() );
            } catch ( IOException e ) {
                throw new RuntimeException( e );
            }
        }
        return null;
    }

    /**
     * A later item with the same id replaces the earlier one in the cache. With a problems model
     * the clash is recorded: three files with id X give, at the second, a new problem holding
     * files one and two, and at the third the existing problem found and file three added.
     */
    private void X_store( IApplicationItem item, ProblemsModel model ) {
        String itemID = item.getID();
        IApplicationItem previous = m_items.put( itemID , item );
        if ( previous != null ) {
            log.log( Level.INFO, "replaced item " + itemID );
            if (model != null ) {
                DuplicatedResourceIDProblem target = X_findTargetProblem( itemID, model );
                if ( target == null ) {
                    target = new DuplicatedResourceIDProblem( itemID, X_fileOf( previous ) );
                    model.addProblem( target );
                }
                target.addResource( X_fileOf( item ) );
            }
        }
    }

    /**
     * One file change, holding the meta attributes read while visiting, which for a removal come
     * from the marker delta because the file is gone.
     */
    private static class ChangeEvent {
        private final IFile file;
        private final Map<String, String> meta;
        private final ApplicationModelEventType kind;

        private ChangeEvent( ApplicationModelEventType kind, IFile file, Map<String, String> meta) {
            this.kind = kind;
            this.file = file;
            this.meta = meta;
        }

        public ApplicationModelEventType getKind() {
            return kind;
        }

        public IFile getFile() {
            return file;
        }

        public Map<String, String> getMetaAttributes() {
            return meta;
        }

        @Override
        public String toString() {
            return new StringBuilder().append( kind ).append( " " ).append( file ).append( " " ).append( meta ).toString();
        }
    }

    /**
     * Sorts by parent folder path, and a prefix sorts first, so a folder's events come before
     * those of its subfolders. Within a folder the content file comes first, so the folder's item
     * exists before its other files look for it. Ties on the same file go by kind.
     */
    private static final class ParentsBeforeChildren implements Comparator<ChangeEvent> {

        /**
         * An overload, not the Comparator method; it compares the two files' positions in the
         * tree.
         */
        public int compare(IFile o1, IFile o2) {
            IContainer parent1 = o1.getParent();
            IContainer parent2 = o2.getParent();
            if ( !ObjectUtils.equals( parent1, parent2 ) ) {
                String parentPath1 = parent1.getProjectRelativePath().toString();
                String parentPath2 = parent2.getProjectRelativePath().toString();
                return parentPath1.compareTo( parentPath2 );
            } else {
                boolean is1Folder = isFileForContainer(o1);
                boolean is2Folder = isFileForContainer(o2);
                if(is1Folder && !is2Folder) {
                    return -1;
                }
                if(!is1Folder && is2Folder) {
                    return 1;
                }
                return o1.getName().compareTo( o2.getName() );
            }
        }

		@Override
		public int compare( ChangeEvent o1, ChangeEvent o2 ) {
			final int fileResult = compare(o1.getFile(), o2.getFile());
			if(fileResult != 0) {
				return fileResult;
			} else {
				return compare(o1.getKind(), o2.getKind());
			}
		}

		private int compare( ApplicationModelEventType t1, ApplicationModelEventType t2 ) {
			final int action1 = weighted(t1);
			final int action2 = weighted(t2);

			return (action1 < action2) ? -1 : (action1 == action2 ? 0 : 1);
		}

		/**
		 * Removals go first (-1), then additions (0), then all other kinds (1), so a file removed
		 * and re-added in one delta is dropped before it is added again.
		 */
		private int weighted( ApplicationModelEventType i ) {
			switch( i ) {
			case ITEM_ADDED:
				return 0;
			case ITEM_REMOVED:
				return -1;
			default:
				return 1; // All other events are treated the same.
			}
		}
    }

    /**
     * Gathers file changes while the delta is visited and applies them only in process, once they
     * are sorted, because visiting order does not put parents before children.
     */
    private class SortedVistor implements IResourceDeltaVisitor {

        private final List<ChangeEvent> m_events = new ArrayList<ChangeEvent>();

        @Override
        public boolean visit( IResourceDelta delta ) {

            // Folders and projects produce no events but are descended into, so the files below
            // them are reached.
            if (! ( delta.getResource() instanceof IFile) ) {
                return true;
            }

            // CONTENT wins over the other flags and marks a change. MOVED_FROM is a rename when
            // the parent folder stays the same, or for a content file when its folder keeps the
            // same parent; otherwise it is a move. MARKERS alone counts as an addition. A removal
            // that is one half of a move is skipped, since the destination reports the MOVED_FROM
            // side.
            switch ( delta.getKind() ) {
                case IResourceDelta.ADDED :
                case IResourceDelta.CHANGED :
                    {
                        if ( is(delta, IResourceDelta.CONTENT) ) {
                            addToEventList( ApplicationModelEventType.ITEM_CHANGED, delta );
                        } else if ( is(delta, IResourceDelta.MOVED_FROM) ) {
                            if(isLeafWithSameParent(delta.getFullPath(), delta.getMovedFromPath()) ||
                               isContainerWithSameParent(delta.getFullPath(), delta.getMovedFromPath()) ) {
                                addToEventList( ApplicationModelEventType.ITEM_RENAMED, delta );
                            } else {
                                addToEventList( ApplicationModelEventType.ITEM_MOVED, delta );
                            }
                        } else if ( is(delta, IResourceDelta.MARKERS) ) {
                        	addToEventList( ApplicationModelEventType.ITEM_ADDED, delta );
                        }
                    }
                    break;
                case IResourceDelta.REMOVED :
                    if ( !is(delta, IResourceDelta.MOVED_TO) ) {
                        addToEventList( ApplicationModelEventType.ITEM_REMOVED, delta );
                    }
                    break;
            }
            return true;
        }

        /**
         * Example: a folder renamed from a/X to a/Y moves its content file f from a/X/f to a/Y/f;
         * the last segments match and f is a candidate, so the parents a/Y and a/X are compared
         * and both lie in a, giving a rename.
         */
        private boolean isContainerWithSameParent( IPath path1, IPath path2 ) {
            if ( path1.lastSegment().equals( path2.lastSegment() ) && ProjectAdaptorExtensionRegistry.getInstance().isDirectorySearchCandidate( path1.lastSegment() ) ) {
                return isLeafWithSameParent( path1.removeLastSegments( 1 ), path2.removeLastSegments( 1 ) );
            }
            return false;
        }

        private boolean isLeafWithSameParent( IPath path1, IPath path2 ) {
            return path1.removeLastSegments( 1 ).equals( path2.removeLastSegments( 1 ) );
        }

        /**
         * An addition whose file already had markers is checked against the old marker attributes:
         * the same id and type turn it into ITEM_CHANGED; otherwise a removal with the old
         * attributes is queued first.
         */
        private void addToEventList( ApplicationModelEventType type, IResourceDelta delta ) {
            try {
                Map<String, String> after = getMetaAttributes( type, delta );
                if ( type == ApplicationModelEventType.ITEM_ADDED ) {
                    IMarkerDelta[] markerDeltas = delta.getMarkerDeltas();
                    for( int i = 0; i < markerDeltas.length ; i++ ) {
                        IMarkerDelta mark = markerDeltas[i];
                        if ( mark.getKind() != IResourceDelta.ADDED ) {
                            Map<String, String> before = ApplicationModelBuilder.getMetaAttributes( mark );
                            if ( isChange( before, after) ) {
                                type = ApplicationModelEventType.ITEM_CHANGED;
                                break;
                            } else {
                                //whoops need to delete the old dead one first, otherwise old item sits in model
                                addToEventList( ApplicationModelEventType.ITEM_REMOVED, delta, before );
                            }
                        }
                    }
                }
                addToEventList( type, delta, after );
            } catch ( CoreException e ) {
                throw X_wrapException( delta.getResource(), e, RESOURCE_DESERIALISATION_ERROR_TEMPLATE );
            }
        }

        /**
         * Counts as one item changing when id and type both match; ObjectUtils.equals treats two
         * missing values as equal.
         */
        private boolean isChange( Map<String, String> before, Map<String, String> after ) {
            if (ObjectUtils.equals( before.get( "id" ), after.get( "id" ) ) &&
                    ObjectUtils.equals( before.get( "type" ), after.get( "type" ) ) ) {
                return true;
            }
            return false;
        }

        /**
         * A removed file can no longer be read, so its attributes come from its first marker
         * delta; with no marker delta the map is empty and the event is later dropped.
         */
        private Map<String, String> getMetaAttributes( ApplicationModelEventType type, IResourceDelta delta ) throws CoreException {
            if ( type == ApplicationModelEventType.ITEM_REMOVED ) {
                IMarkerDelta[] markerDeltas = delta.getMarkerDeltas();
                if ( markerDeltas.length == 0 ) {
                    return Collections.emptyMap();
                }
                IMarkerDelta mark = markerDeltas[0];
                return ApplicationModelBuilder.getMetaAttributes( mark );
            } else {
                return ApplicationModelBuilder.getMetaAttributes( (IFile) delta.getResource() );
            }
        }

        /**
         * Events without attributes are dropped, so files that carry no meta attributes never
         * reach the model.
         */
        private void addToEventList( ApplicationModelEventType type, IResourceDelta delta, Map<String, String> attrs ) {
            if ( !attrs.isEmpty() ) {
                m_events.add( new ChangeEvent( type, (IFile) delta.getResource(), attrs ) );
            }
        }

        /**
         * Five or more events are wrapped in START and END batch events with m_adjusting set, and
         * the finally block closes the batch even when applying fails. Implicit references of
         * removed and moved items are dropped in a first pass, while their old parent links can
         * still find the referrer; the second pass applies the events.
         */
        public void process() {
            Collections.sort( m_events, new ParentsBeforeChildren() );
            final boolean batch = m_events.size() > 4;
            if ( batch ) {
                m_eventSupport.fireEvent( m_model, ApplicationModelEventType.START_BATCH_MODE, null, null );
                m_adjusting = true;
            }

            try {
                for( ChangeEvent event : m_events ) {
                    switch ( event.getKind() ) {
                        case ITEM_REMOVED :
                        case ITEM_MOVED :
                            IApplicationItem item = X_getItem( event.getMetaAttributes() );
                            if ( item != null ) {
                                X_removeImplicitReference( item );
                            }
                            break;
                    }
                }
                for( ChangeEvent event : m_events ) {
                    switch ( event.getKind() ) {
                        case ITEM_ADDED :
                            X_resourceAdded( event );
                            break;
                        case ITEM_REMOVED :
                            X_resourceRemoved( event );
                            break;
                        default :
                            X_resourceChanged( event, event.getKind() );
                            break;
                    }
                }
            } finally {
                if ( batch ) {
                    m_adjusting = false;
                    m_eventSupport.fireEvent( m_model, ApplicationModelEventType.END_BATCH_MODE, null, null );
                }
            }
        }

        /**
         * Under the lock, an unknown id creates a non-preemptive item under the parent found from
         * the file's folder. A preemptive item is confirmed: the flag is cleared, references are
         * added, ITEM_ADDED fires, then any ITEM_CREATED it was holding. An item already known and
         * confirmed falls through to a change, outside the lock.
         */
        private void X_resourceAdded( ChangeEvent event ) {
            synchronized (m_racePreemptiveCallback) { //guards against a race with preemptive item creation via lazy-loading
                IApplicationItem item = X_getItem( event.getMetaAttributes() );
                if ( item == null ) {
                    IApplicationItem parent = X_findParentItem( event.getFile() );
                    PairValue<IApplicationItem, EditableResource> newItem = X_createApplicationItem( parent, event.getFile(), false, false);
                    if ( newItem != null ) {
                        X_addImplicitReference( newItem.getFirst() );
                        m_eventSupport.fireEvent( m_model, ApplicationModelEventType.ITEM_ADDED, newItem.getFirst(), newItem.getSecond() );
                    }
                    return;
                } else if (((DefaultApplicationItem) item).isPreemptive()) {
                    ((DefaultApplicationItem) item).setPreemptive(false);
                    X_addImplicitReference( item );
                    m_eventSupport.fireEvent( m_model, ApplicationModelEventType.ITEM_ADDED, item, null );
                    X_fireCreated(((DefaultApplicationItem) item).fireCreated(), item);
                    return;
                }
            }
            X_resourceChanged( event, ApplicationModelEventType.ITEM_CHANGED );
        }

        /**
         * A known id refreshes the item's file and name; for a move it also relinks the item under
         * the new folder's item and adds back the references the first pass removed. An unknown id
         * goes to X_resourceAdded, which only comes back here for a cached item, so the two never
         * loop. A file without an id that is the project file reloads the project definition.
         */
        private void X_resourceChanged( ChangeEvent event, ApplicationModelEventType type) {
            String id = X_getID( event.getMetaAttributes() );
            IFile file = event.getFile();

            if (id != null) {
                if ( containsItem( id ) ) {
                    EditableResource editableResource = MetaEditableResources.create( event.getMetaAttributes() );
                    final DefaultApplicationItem item = (DefaultApplicationItem) getItem( id );
                    Map<String, String> attributes = X_getAttributes(file, isLazyLoad());

                    item.setFile( file );
                    item.setName( X_getName(attributes, file ) );
                    if ( ApplicationModelEventType.ITEM_MOVED == type ) {
                        X_detachParent( item );
                        X_findParentItem( file ).addChild( item );
                        X_addImplicitReference( item );
                    }
                    m_eventSupport.fireEvent( m_model, type, item, editableResource );
                } else {
                    X_resourceAdded( event );
                }
            } else if ( m_project.getProjectResource().getProjectRelativePath().toString().equals( file.getProjectRelativePath().toString() ) ) {
                m_project.reloadProjectDefinition();
            }

        }

        /**
         * Finds the item from the attributes captured at removal, unlinks it, removes it from the
         * cache and fires ITEM_REMOVED; unknown ids are ignored.
         */
        private void X_resourceRemoved( ChangeEvent event ) {
            IApplicationItem item = X_getItem( event.getMetaAttributes() );
            if ( item != null ) {
                X_detachParent( item );
                X_removeLocal( item );
                m_eventSupport.fireEvent( m_model, ApplicationModelEventType.ITEM_REMOVED, item, null );
            }
        }

        /**
         * The parent item is the one built from the content file of the enclosing folder; for a
         * content file, which stands for its own folder, the search starts one folder higher.
         * Files whose folder is not an IFolder get null.
         */
        private IApplicationItem X_findParentItem( IFile resource ) {
            IContainer container = resource.getParent();
            if(!(container instanceof IFolder)) {
                // Parent is something other than a folder (project possibly)
                return null;
            }
            if(isFileForContainer(resource)) {
                container = container.getParent();
            }
            IApplicationItem item = null;
            final IFile fileResource = findFolderContentFile(container);
            if(fileResource != null) {
                item = getApplicationItemWithResource(fileResource);
            }

            // Checked only when assertions are enabled; otherwise a null parent is returned to the
            // caller.
            assert ( item != null ) : MessageFormat.format( GHMessages.ProjectAdaptor_failFindParent, resource.getFullPath() );

            return item;
        }
    }

    boolean isAdjusting() {
        return m_adjusting;
    }

    /**
     * Fires an ITEM_CHANGED event for the item with the given id.
     *
     * @param itemID the id of the item
     */
    public void rebuildItem(String itemID) {
        m_eventSupport.fireEvent(m_model, ApplicationModelEventType.ITEM_CHANGED, getItem(itemID), null);
    }

	@Override
	public InputStream getInputStream( String parentId, String filename ) {
		return X_getInputStream( X_getFile( parentId, filename ) );
	}

	@Override
	public boolean exists( String parentId, String filename ) {
		IContainer f = X_folderOf( getItem( parentId ) );
		return f.exists( new Path( filename ) );
	}

    @Override
    public IFile write( String parentId, String filename, InputStream contents ) {
        return write( parentId, filename, contents, false);
    }

    @Override
    public IFile write(String parentId, String filename, InputStream contents, boolean overwrite) {
    	if(!overwrite) {
    		return X_saveNew( X_folderOf( getItem( parentId ) ), filename, contents);
    	} else {
        	final IContainer container = X_folderOf( getItem( parentId ) );
			IFile file = container.getFile( new Path( filename ) );
			try {
				file.setContents( contents , true, false, null);
			} catch (CoreException cause) {
				throw X_wrapException( file, cause, RESOURCE_SERIALISATION_ERROR_TEMPLATE );
			}
			return file;
    	}
	}

    @Override
    public void write(String path, InputStream is) {
        final IFile file = m_project.getRoot().getWorkspace().getRoot().getFileForLocation( new Path( path ) );
        try {
            if(is == null) {
                file.delete(true, null);
            } else {
                file.setContents( is , true, false, null);
            }
        } catch (CoreException e) {
            throw X_wrapException( file, e, RESOURCE_SERIALISATION_ERROR_TEMPLATE );
        }
    }
}
