package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.lang.Disposable;
import com.talnoro.swing.EditController;
import com.talnoro.tags.TagFrameProvider;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Viewer and editor for one editable resource of type T. It can be disposed and supports edit
 * actions through EditController.
 */
public interface ResourceViewer<T extends EditableResource> extends Disposable, EditController {

    //  Lifecycle methods

    public JComponent getViewerComponent(Component ownerComponent);

    public JComponent getInternalViewerComponent(Component ownerComponent);

    /**
     * The context is either Edit or View; getViewContext returns it.
     */
    public void setViewerContext(ResourceViewerContext context);

    public ResourceViewerContext getViewContext();

    public T getResource();

    public void init(IAdaptable input, IWorkbenchPartSite site);

    public IAdaptable getInput();

    public IWorkbenchPartSite getSite();

    public void saveState(Config config);

    public void restoreState(Config config);

    /**
     * Tests whether this resource should be editable within
     * the current context.
     */
    public boolean canSave();

    public void doPostSaveStep();

    /**
     * The caller supplies the list that collects validation messages.
     */
    public boolean isContentValid(List<String> messageBuffer);

    /**
     * Register the supplied listener to hear about edit status
     * change events.
     */
    public void addResourceViewerListener(ResourceViewerListener listener);

    public void removeResourceViewerListener(ResourceViewerListener listener);

    public void addDisplayDescriptionListener(DisplayDescriptionListener listener);

    public void removeDisplayDescriptionListener(DisplayDescriptionListener listener);

    /**
     * For resources which require configuration, as opposed to simple 
     * viewing, this method returns a textual description suitable for use
     * in a title bar of an edit panel etc. This method will return NULL when
     * the resource only needs to be viewed and no user parameterisation is
     * required.
     */
    public String getDisplayDescription();


    /**
     * Turns user interaction with the viewer on or off.
     */
    public void setEnabled(boolean enabled);

    /**
     * Method to support relinking functionality. In particular
     * it is utilised when the component is being "relinked"
     * to resolve any invalid references.
     * <p>
     * An implementation of this method should return a list of resource
     * ids for all resources referenced by the editor.
     *
     * @return the IDs of the resource / resources referenced by this component
     */
    public List<String> getReferencedIDs();

    /**
     * Obtain the NAME of the component which this resource uses
     * by default when relinking etc.
     */
    public String getDefaultComponentName();

    /**
     * Complex resources such as databases contain a number of internal
     * resources for example table and column. This method causes the viewer
     * to focus its internal state on a particular one of these leaf resources.
     */
    public void selectInternalPath(Object property);

    /**
     * Instructs the viewer that the underlying resource has changed and
     * the display should be updated appropriately. This may be occur
     * when the user changes the display for example changing a table
     * resource viewer to display details for a different table.
     */
    public void reload(T adaptable);

    public Component getOwnerForDialog();

    /**
     * @return whether any data have changed in this viewer
     *          since the last call to clear dirty
     */
    public boolean isDirty();
    
    /**
     * @return whether the data in this viewer are valid for saving.
     */
    public boolean isValid();

    /**
     * Set the viewer to be dirty. Implementations should fire a {@link ResourceViewerEvent}
     * to all {@link #addResourceViewerListener(ResourceViewerListener)} listeners
     * 
     * @deprecated The viewer implicitly handles its own dirty state in response to 
     * user interaction.
     */
    @Deprecated
    public void fireDirty();

    /**
     * Clear the dirty status of the viewer. Implementations should fire a {@link ResourceViewerEvent}
     * to all {@link #addResourceViewerListener(ResourceViewerListener)} listeners
     * 
     * @deprecated The viewer implicitly handles its own dirty state in response to 
     * user interaction.
     */
    @Deprecated
    public void clearDirty();
    
    /**
     * Saves the viewer's current data. Check canSave and isValid before calling it.
     */
    public void doSave();

    /**
     * Provides the tag data store frame provider for this viewer.
     */
    public TagFrameProvider getTagDataStoreFrameProvider();

    /**
     * The two contexts a viewer can be opened in. setViewerContext picks one of them.
     */
    public enum ResourceViewerContext {
        Edit, View;
    }

}
