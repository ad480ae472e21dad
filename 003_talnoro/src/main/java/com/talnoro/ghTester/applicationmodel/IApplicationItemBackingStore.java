package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.problems.ProblemsModel;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Storage behind an application model. It looks up files and items by id, path or file, and reads
 * and writes item content.
 */
public interface IApplicationItemBackingStore {

    /**
     * Refreshes the underlying store
     * @param resources a list of items to refresh, may be empty or null.
     * @return a refresh job
     */
    Job refresh(List<String> resources);

    void initialise(ProblemsModel problems);

    IFile findFileWithId(String id);

    EditableResource findEditableResourceWithPath(String path, ResourceDeserialisationContext resolver);

    String getRelativePath(String filename);

    String relativizePath(String filename, String baseFilename);

    String resolvePath(String filename, String baseFilename);

    /**
     * This should only be called from ResourceAPI
     */
    List<IApplicationItem> search(IProject project, SearchResourceProperties searchCriteria, IProgressMonitor monitor);

    /**
     * This should only be called from ResourceAPI
     */
    List<IApplicationItem> search(IFile[] scope, SearchResourceProperties searchCriteria, IProgressMonitor monitor);

    IApplicationItem getApplicationItemWithResource(IFile resource);

    /**
     * Gives the store name for an item that has not been added yet, worked out from its parent id,
     * name and type.
     */
    String getBackingStoreName(String parentId, String nameOfItemToBeAddedInTheFuture, String type);

    /**
     * Writes this editable resource to the supplied resource and returns the saved file
     * <br>
     * @param parentId
     *          the id of the resource that will be the parent of the item
     * @param nameOfItemToSave
     *          the name of the item
     * @param stream
     *            the content of the resource as an input stream
     * @return the file handle of the saved file
     */
    IFile write(String parentId, String nameOfItemToSave, InputStream stream);

    /**
     * Writes this editable resource to the supplied resource and returns the saved file
     * <br>
     * @param parentId
     *          the id of the resource that will be the parent of the item
     * @param nameOfItemToSave
     *          the name of the item
     * @param stream
     *            the content of the resource as an input stream
     * @param overwrite
     *          true to overwrite any existing file otherwise false
     * @return the file handle of the saved file
     */
    IFile write(String parentId, String nameOfItemToSave, InputStream stream, boolean overwrite);

    /**
     * Unlike the other write overloads, this one takes no parent id and returns no file handle.
     */
    void write(String nameOfItemToSave, InputStream stream);

    /**
     * This method and getInputStream address content by parent id and item name, not by item id.
     */
    boolean exists(String parentId, String name);

    InputStream getInputStream(String parentId, String name);
}
