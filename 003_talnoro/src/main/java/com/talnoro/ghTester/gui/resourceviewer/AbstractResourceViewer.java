package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.EditorClosingListener;
import com.talnoro.eclipse.ui.EditorClosingListenerRegistry;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceEvent;
import com.talnoro.ghTester.gui.EditableResourceListener;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagFrameProviders;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.ErrorWidgetListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Tracks the dirty and valid state of one resource's viewer and reports changes to
 * ResourceViewerListeners. When a resource is given, the viewer also registers itself as a
 * listener on it.
 */
public abstract class AbstractResourceViewer<T extends EditableResource> implements ErrorWidgetListener, ResourceViewer<T>, EditableResourceListener {


    private final T resource;
    private IAdaptable input;
    private boolean isDirty;
    /**
     * Starts valid; only errorStateChange changes it.
     */
    private boolean isValid = true;
    /**
     * Copy-on-write, so listeners may add or remove listeners while an event is being delivered
     * without a ConcurrentModificationException.
     */
    private final List<ResourceViewerListener> listeners = new CopyOnWriteArrayList<>();

    private IWorkbenchPartSite site;
    private ResourceViewerContext context;
    private JComponent viewerComponent;
    private TagFrameProvider tagFrameProvider;
    private String defaultComponentName;


    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#getSite()
     */
    @Override
    public IWorkbenchPartSite getSite() {
        return this.site;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#init(org.eclipse.core.runtime.IAdaptable, com.talnoro.eclipse.ui.IWorkbenchPartSite)
     */
    @Override
    public void init(IAdaptable input, IWorkbenchPartSite site) {
        this.input = input;
        this.site = site;
    }

    @Override
    public IAdaptable getInput() {
        return this.input;
    }

    /**
     * A null resource skips listener registration. dispose, getDisplayDescription,
     * createBaseDirectory and the tag provider all call methods on getResource(), so they need a
     * non-null resource.
     */
    public AbstractResourceViewer(T resource) {
        this.resource = resource;
        if (resource != null) {
            resource.addEditableResourceListener(this);
        }
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#canSave()
     */
    @Override
    public boolean canSave() {
        // Depends only on the error state reported through errorStateChange; the dirty flag plays
        // no part.
        return this.isValid;
    }
    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#doPostSaveStep()
     */
    @Override
    public void doPostSaveStep() {
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#getResource()
     */
    @Override
	public final T getResource() {
        return resource;
    }


    /**
     * Creates a base directory for the project of the viewed resource.
     *
     * @return A new base directory.
     */
    protected TaggedFilePathUtils.BaseDirectory createBaseDirectory() {
        return new ProjectBaseDirectory(getResource().getProject());
    }


    /**
     * Any change to the underlying resource marks the viewer dirty and notifies listeners.
     */
    @Override
    public void resourceChanged(EditableResourceEvent mre) {
        fireDirty();
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#dispose()
     */
    @Override
    public void dispose() {
        // The disposed event goes out first, while listeners, the resource and the dirty/valid
        // flags are still in place. Dispose hooks added by addDisposeHook run here. Clearing the
        // listeners before this would silence them.
        fireViewerDisposed(this.resource);
        this.getResource().removeEditableResourceListener(this);
        // Uses the input from init, so closing listeners registered against a different adapter
        // stay registered.
        removeEditorClosingListener(this.input);
        this.listeners.clear();
        this.site = null;
        this.viewerComponent = null;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#fireDirty()
     */
    @Override
    public final void fireDirty() {
        setResourceChanged(true);
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#clearDirty()
     */
    @Override
    public final void clearDirty() {
        setResourceChanged(false);
    }

    /**
     * Set the resource changed state. Listeners are only notified when the
     * state becomes dirty.
     *
     * @param resourceChanged
     *            The new dirty state.
     */
    private final void setResourceChanged(boolean resourceChanged) {
        // Only a change to dirty notifies listeners, and it does so on every call, even if the
        // viewer was already dirty. clearDirty is silent.
        this.isDirty = resourceChanged;
        if (this.isDirty) {
            for (int i = 0; i < listeners.size(); i++) {
                ResourceViewerListener l = listeners.get(i);
                l.resourceChanged(new ResourceViewerEvent(this, this.getResource(), this.isDirty, this.isValid));
            }
        }
    }


    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#isDirty()
     */
    @Override
    public boolean isDirty() {
        return this.isDirty;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#doSave()
     */
    @Override
    public void doSave() {}

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#isContentValid(java.util.List)
     */
    @Override
    public boolean isContentValid(List<String> errorMessagesToBeAppendedTo) {
        return true;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#addResourceViewerListener(com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener)
     */
    @Override
    public void addResourceViewerListener(ResourceViewerListener listener) {
        // Duplicates are ignored, so a listener gets each event once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#removeResourceViewerListener(com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener)
     */
    @Override
    public void removeResourceViewerListener(ResourceViewerListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Keyed by the resource's ID. Does nothing when the adapter is null or does not adapt to an
     * EditorClosingListenerRegistry.
     */
    protected final void addEditorClosingListener(final EditorClosingListener listener, IAdaptable adapter) {
        if (adapter != null) {
            Object o = adapter.getAdapter(EditorClosingListenerRegistry.class);
            if (o instanceof EditorClosingListenerRegistry) {
                ((EditorClosingListenerRegistry) o).addListener(this.getResource().getID(), listener);
            }
        }
    }

    /**
     * Removes everything registered under this resource's ID in that registry.
     */
    private final void removeEditorClosingListener(IAdaptable adapter) {
        if (adapter != null) {
            Object o = adapter.getAdapter(EditorClosingListenerRegistry.class);
            if (o instanceof EditorClosingListenerRegistry) {
                ((EditorClosingListenerRegistry) o).removeListeners(this.getResource().getID());
            }
        }
     }


    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#addDisplayDescriptionListener(com.talnoro.ghTester.gui.resourceviewer.DisplayDescriptionListener)
     */
    @Override
    public void addDisplayDescriptionListener(DisplayDescriptionListener l) {
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#removeDisplayDescriptionListener(com.talnoro.ghTester.gui.resourceviewer.DisplayDescriptionListener)
     */
    @Override
    public void removeDisplayDescriptionListener(DisplayDescriptionListener listener) {
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#getDisplayDescription()
     */
    @Override
    public String getDisplayDescription() {
        // Looked up by the resource's type. The result is used without a null check, so the
        // manager must return a descriptor.
        EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(this.getResource().getType(), "default.descriptor");

        return descriptor.getDisplayDescription();
    }


    /**
     * Fire a viewer disposed event.
     *
     * @param er
     *            The editable resource.
     */
    private void fireViewerDisposed(EditableResource er) {

        for (int i = 0; i < listeners.size(); i++) {
            ResourceViewerListener l = listeners.get(i);
            l.viewerDisposed(new ResourceViewerEvent(this, er, isDirty(), isValid()));
        }
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#isValid()
     */
    @Override
    public boolean isValid() {
        return this.isValid;
    }

    @Override
    public void errorStateChange(boolean inErrorState) {
        // Returns early when validity does not change, so listeners only hear about transitions.
        // Unlike setResourceChanged, both directions notify.
        if (this.isValid == !inErrorState) {
            return;
        }
        this.isValid = !inErrorState;
        for (int i = 0; i < listeners.size(); i++) {
            ResourceViewerListener l = listeners.get(i);
            l.resourceChanged(new ResourceViewerEvent(this, this.getResource(), this.isDirty, this.isValid));
        }
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#setViewerContext(com.talnoro.ghTester.gui.resourceviewer.ResourceViewer.ResourceViewerContext)
     */
    @Override
    public final void setViewerContext(ResourceViewerContext context) {
        this.context = context;
    }


    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#getViewContext()
     */
    @Override
    public ResourceViewerContext getViewContext() {
        // No context set means Edit.
        if (context != null) {
            return context;
        }
        return ResourceViewerContext.Edit;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#getInternalViewerComponent(java.awt.Component)
     */
    @Override
    public JComponent getInternalViewerComponent(Component parent) {
        // overridden in ResourceViewers that have embedded viewer
        return null;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceviewer.ResourceViewer#getViewerComponent(java.awt.Component)
     */
    @Override
    public final JComponent getViewerComponent(Component parent) {
        // A null component is passed straight back, and viewerComponent keeps its old value.
        // Otherwise each call builds a new wrapper and replaces viewerComponent. The wrapper gives
        // a 5px empty border, an inner BorderLayout panel, and focus forwarding.
        JComponent resourceComponent = getComponent(parent);
        if (resourceComponent == null) {
            return null;
        }
        resourceComponent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(resourceComponent, BorderLayout.CENTER);

        viewerComponent = new ViewerComponent(new BorderLayout(), resourceComponent);
        viewerComponent.add(pane, BorderLayout.CENTER);

        return viewerComponent;
    }

    /**
     * Does nothing until getViewerComponent has built a wrapper. The new content is added
     * directly, without the border and inner panel used in the first build. invalidate followed by
     * validate lays out the new child immediately.
     */
    protected final void rebuildViewerComponent() {
        if (viewerComponent != null) {
            viewerComponent.removeAll();
            viewerComponent.add(getComponent(null), BorderLayout.CENTER);
            viewerComponent.invalidate();
            viewerComponent.validate();
        }
    }

    /**
     * parent may be null, because rebuildViewerComponent passes null. Returning null means there
     * is no viewer component.
     */
    protected abstract JComponent getComponent(Component parent);

    @Override
    public void setEnabled(boolean isEnabled) {}

    @Override
    public List<String> getReferencedIDs(){
        // Returns a new, empty, mutable list on every call.
        return new ArrayList<>();
    }

    @Override
    public String getDefaultComponentName() {
        return defaultComponentName;
    }

    protected void setDefaultComponentName(String defaultComponentName) {
        this.defaultComponentName = defaultComponentName;
    }

    /**
     * Register that any change to the specified table should cause the
     * resource viewer to become dirty.
     *
     * @param table
     *            The table.
     */
    public void registerResourceChanger(JTable table) {
        AbstractResourceViewers.registerResourceChanger(this, table);
    }

    /**
     * Register that any change to the specified abstract button should cause the resource viewer to become dirty.
     *
     * @param button The abstract button.
     */
    public void registerResourceChanger(AbstractButton button) {
        AbstractResourceViewers.registerResourceChanger(this, button);
    }

    /**
     * Register that any change to the specified text component should cause the
     * resource viewer to become dirty.
     *
     * @param textComponent
     *            The text component.
     */
    public void registerResourceChanger(final JTextComponent textComponent) {
        AbstractResourceViewers.registerResourceChanger(this, textComponent);
    }

    /**
     * Register that any change to the named property of the specified component
     * should cause the resource viewer to become dirty.
     *
     * @param propertyName
     *            The property name.
     * @param component
     *            The component.
     */
    public void registerResourceChanger(String propertyName, JComponent component) {
        AbstractResourceViewers.registerResourceChanger(this, propertyName, component);
    }

    /**
     * Register that any change to the specified combo box should cause the
     * resource viewer to become dirty.
     *
     * @param comboBox
     *            The combo box.
     */
    public void registerResourceChanger(JComboBox<?> comboBox) {
        AbstractResourceViewers.registerResourceChanger(this, comboBox);
    }

    @Override
    public void saveState(Config config) {
        // Empty Default Impl
    }

    @Override
    public void restoreState(Config config) {
        // Empty Default Impl
    }

    /**
     * Panel wrapping the resource component that passes focus requests on to it.
     */
    private static class ViewerComponent extends JPanel {

        /**
         * Panel wrapping the resource component. A focus request is passed on to that component
         * only if the panel itself accepted focus.
         */
        private final JComponent resourceComponent;

        public ViewerComponent(LayoutManager layout, JComponent resourceComponent) {
            super(layout);
            this.resourceComponent = resourceComponent;
        }

        @Override
        public boolean requestFocusInWindow() {
            if (super.requestFocusInWindow()) {
                return this.resourceComponent.requestFocusInWindow();
            }
            return false;
        }
    }

    /**
     * The hook runs when the viewer is disposed. Each call adds a new adapter, so the duplicate
     * check never merges hooks, and the same Runnable added twice runs twice.
     */
    public void addDisposeHook(final Runnable dispose) {
        addResourceViewerListener(new ResourceViewerAdapter() {
            @Override
            public void viewerDisposed(ResourceViewerEvent event) {
                dispose.run();
            }
        });
    }

	@Override
	public void selectInternalPath(Object path) {
		
	}

	@Override
    public final TagFrameProvider getTagDataStoreFrameProvider() {
        // Created once, on first request, then cached. The dialog owner is whatever
        // viewerComponent holds at that moment, which is null before getViewerComponent has built
        // it.
        if (tagFrameProvider == null) {
            tagFrameProvider=createTagDataStoreFrameProvider();
        }
        return tagFrameProvider;
    }

    /**
     * Creates a new instance of a tag frame provider that will be used by all
     * pages. This method is only called once, and the returned TagFrameProvider is
     * cached for the life of this {@link AbstractResourceViewer}.
     * 
     * The default implementation provides the tags of the resource's tag data store.
     * 
     * @return A newly create {@link TagFrameProvider}
     */
    protected TagFrameProvider createTagDataStoreFrameProvider() {
        return TagFrameProviders.create(getOwnerForDialog(),this.getResource().getTagDataStore(), UserProfile.getInstance());
    }

	@Override
    public Component getOwnerForDialog() {
	    // Null until getViewerComponent returns a wrapper, and null again after dispose.
	    return this.viewerComponent;
	}

    @Override
    public void reload(final T resource) {
        // Runs on the event dispatch thread and blocks the caller until it finishes.
        GeneralGUIUtils.executeInDispatchThreadAndWait(new Runnable() {
            @Override
            public void run() {
                // Needs the site from init; after dispose getSite() is null.
                IWorkbenchPage workbenchPage = getSite().getPage();
                // Closes the current editor without saving. The new resource is opened only if the
                // close succeeded.
                if (workbenchPage.closeEditor(workbenchPage.findEditor(new EditableResourceEditorInput(getResource())), false)) {
                    workbenchPage.openEditor(new EditableResourceEditorInput(resource), resource.getType());
                }
            }
        });
    }

    @Override
    public boolean isEditing() {
        // By default there is never an edit in progress, and stopEditing always returns true so
        // callers can go ahead.
        return false;
    }

    @Override
    public void cancelEditing() {
    }

    @Override
    public boolean stopEditing() {
        return true;
    }
}
