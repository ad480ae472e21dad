/*
 * Exposes the files under one folder of a workspace project as rows of a random-access data
 * source. The constructor resolves the folder, then buildList walks it once, optionally into
 * subfolders, and stores each matching file's path relative to the folder, sorted and capped by
 * maxFiles through a FinishingPredicate. A cancelled walk leaves the list empty and rethrows. Each
 * getValueAt call resolves the stored path against the project again, so cells reflect the
 * workspace when read, not when listed. The entire-resource column reads the file through the
 * injected InputDataReader.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.Digest;
import com.talnoro.ghTester.datasource.FinishingPredicate;
import com.talnoro.ghTester.datasource.Searcher;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.scm.ResourceFilters;
import com.talnoro.scm.WildcardResourceFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class IFolderDataSource extends AbstractRandomAccessDataSource {
    private static final String ABSOLUTE_PATH_COLUMN = GHMessages.RepositoryTestDataSet_absolutePath;

    private static final String DATA_COLUMN = GHMessages.RepositoryTestDataSet_entireResource;

    private static final String FILE_NAME_COLUMN = GHMessages.RepositoryTestDataSet_fileName;

    private static final String RELATIVE_PATH_COLUMN = GHMessages.RepositoryTestDataSet_relativePath;

    private final IResource m_folder;

    private final InputDataReader m_inputDataReader;

    /**
     * Row index maps directly to a position in this list. It is filled only during construction.
     */
    private final List<String> m_relativePaths = new ArrayList<String>();

    private final IProject m_project;

    /**
     * @param compare comparator (or null ) that will be used to order the files found.
     * @throws OperationCanceledException
     */
    public IFolderDataSource(IProgressMonitor monitor, Comparator<IResource> compare, IProject project, String folderPath, InputDataReader reader, FileSystemDataSourceProperties properties, int maxFiles)
            throws DataSourceException, OperationCanceledException {

        super(properties);
        this.m_project = project;
        // findMember returns null for a missing path, which is turned into an
        // IllegalArgumentException before any listing happens.
        this.m_folder = this.m_project.findMember(folderPath);

        if (this.m_folder == null) {
            throw new IllegalArgumentException("The folder name '" + folderPath + "' does not exist.");
        }

        m_inputDataReader = reader;
        // The file list is built eagerly here, so construction can block and can be cancelled
        // through the monitor.
        buildList(monitor, m_folder, properties.getIncludeWildcard(), properties.getExcludeWildcard(), properties.isRecurseSubdirs(), maxFiles, compare);
    }

    @Override
    public List<String> getColumns() {
        // The order here must match the column indices in getValueAt's switch: 0 data, 1 name, 2
        // project-relative path, 3 folder-relative path.
        return Arrays.asList(new String[] { DATA_COLUMN, FILE_NAME_COLUMN, ABSOLUTE_PATH_COLUMN, RELATIVE_PATH_COLUMN });
    }

    @Override
    public int getSize() {
        return m_relativePaths.size();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        String relativePath = m_relativePaths.get(row);
        // Example: folder "data" and stored path "a/b.xml" give the project path "data/a/b.xml".
        final String resourcePath = m_folder.getProjectRelativePath().append(relativePath).toString();

        final IFile resource = (IFile) m_project.findMember(resourcePath);
        if (resource == null) {
            // A file removed since the listing yields this message as the cell value instead of
            // failing the whole read.
            return GHMessages.RepositoryTestDataSet_resourceOutOfSync;
        }
        switch (column) {
        case 0:
            // The provider opens a fresh content stream on each get call, so a reader may open it
            // more than once. A CoreException is rethrown unchecked because get declares no
            // checked exceptions.
            return m_inputDataReader.getStringData(new Provider<InputStream>(){

				@Override
				public InputStream get() {
		            try {
		            	return resource.getContents();
		            } catch (CoreException e) {
		                throw new RuntimeException(e);
		            }
				}});
        case 1:
            return resource.getName();
        case 2:
            return resource.getProjectRelativePath().toString();
        case 3:
            return relativePath;
        default:
            // Any index outside 0 to 3 yields null.
            return null;
        }
    }

    private void buildList(IProgressMonitor monitor, IResource folder, String include, String exclude, boolean recurseSubDirs, long maxFiles, Comparator<IResource> compare) throws DataSourceException, OperationCanceledException {
        final ResourceFilter leafFilter;

        // Wildcard filtering applies when either pattern is non-empty. Otherwise every file is
        // accepted.
        if (StringUtils.isNotEmpty(include) || StringUtils.isNotEmpty(exclude)) {
            leafFilter = new WildcardResourceFilter(include, exclude, false);
        } else {
            leafFilter = ResourceFilter.FILES_ONLY;
        }

        // Subfolders are never filtered by the wildcards, so recursion reaches all of them.
        final ResourceFilter branchFilter = ResourceFilter.FOLDERS_ONLY;

        try {

            new Searcher<IResource>() {

                @Override
                public IResource[] getDirectories(IResource t) {
                    if (t instanceof IContainer) {
                        try {
                            // members() can throw CoreException, which is wrapped because the
                            // Searcher methods declare no checked exceptions. The same applies in
                            // getFiles.
                            return ResourceFilters.apply( branchFilter, ((IContainer) t).members());
                        } catch (CoreException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        return new IResource[0];
                    }
                }

                @Override
                public IResource[] getFiles(IResource t) {
                    if (t instanceof IContainer) {
                        try {
                            return ResourceFilters.apply(leafFilter, ((IContainer) t).members());
                        } catch (CoreException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        return new IResource[0];
                    }
                }

                @Override
                protected String getDisplayPath(IResource t) {
                    return t.getProjectRelativePath().toString();
                }

				@Override
				public boolean isDirectory(IResource t) {
					return t instanceof IContainer;
				}
            }.search(monitor, folder, recurseSubDirs, FinishingPredicate.newSorter(compare, new Digest<IResource, String>() {

				@Override
				public String digest(IResource t) {
					// The digest stored for a file is its location relative to the root folder.
					// Example: root ".../data/" and file ".../data/a/b.xml" give "a/b.xml".
					return m_folder.getLocationURI().relativize( t.getLocationURI()).getPath();
				}}, m_relativePaths, maxFiles));
        } catch (OperationCanceledException e) {
            // Clearing drops any rows collected before cancellation, so no partial listing is
            // exposed.
            m_relativePaths.clear();
            throw e;
        }
    }
}
