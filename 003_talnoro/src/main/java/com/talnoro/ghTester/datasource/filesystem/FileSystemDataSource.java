/*
 * Presents the files under a directory as table rows with five columns: file content, file name,
 * absolute path, path relative to the directory, and URI path. The constructor scans the directory
 * once through buildList. buildList applies the include and exclude wildcards, optionally recurses
 * into subdirectories, and collects relative paths into m_relativePaths through a sorting
 * FinishingPredicate limited by maxFiles. getValueAt later rebuilds each File from the root and
 * its stored relative path. Only the content column opens the file, and it does so through the
 * InputDataReader.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.Digest;
import com.talnoro.ghTester.datasource.FinishingPredicate;
import com.talnoro.ghTester.datasource.Searcher;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.swing.filechooser.WildcardFilenameFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class FileSystemDataSource extends AbstractRandomAccessDataSource {
    private static final String ABSOLUTE_PATH_COLUMN = GHMessages.FileSystemTestDataSet_absolutePath;
    private static final String DATA_COLUMN = GHMessages.FileSystemTestDataSet_entireFile;
    private static final String FILE_NAME_COLUMN = GHMessages.FileSystemTestDataSet_fileName;
    private static final String RELATIVE_PATH_COLUMN = GHMessages.FileSystemTestDataSet_relativePath;
    private static final String URL_COLUMN = GHMessages.FileSystemTestDataSet_uriPath;
    
    private final File m_directory;
    private final InputDataReader m_inputDataReader;
    /**
     * Row index equals list index. The list is filled only during construction, and it is cleared
     * if the scan is cancelled.
     */
    private final List<String> m_relativePaths = new ArrayList<String>();

    public FileSystemDataSource(IProgressMonitor monitor, Comparator<File> order, String dirPath, InputDataReader reader, FileSystemDataSourceProperties properties, int maxFiles) throws DataSourceException, OperationCanceledException {
        super(properties);
        
        m_directory = new File(dirPath);
        m_inputDataReader = reader;
        
        String wildcard = properties.getIncludeWildcard();
        String exclude = properties.getExcludeWildcard();
        boolean recurseSubdirs = properties.isRecurseSubdirs();
        
        // The scan runs inside the constructor, so a successfully built instance already holds its
        // full row list. A cancellation escapes as OperationCanceledException and no instance
        // results.
        buildList(monitor, m_directory, wildcard, exclude, recurseSubdirs, maxFiles, order);
    }
    
    @Override
    public List<String> getColumns() {
        // The order here must match the case numbers in getValueAt: 0 is content, 1 name, 2
        // absolute path, 3 relative path and 4 URI path.
        return Arrays.asList(DATA_COLUMN, FILE_NAME_COLUMN, ABSOLUTE_PATH_COLUMN, RELATIVE_PATH_COLUMN, URL_COLUMN);
    }

    @Override
    public int getSize() {
        return m_relativePaths.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // row must lie between 0 and getSize() minus 1; otherwise List.get throws
        // IndexOutOfBoundsException.
        final String relativePath = m_relativePaths.get(row);
        final File file = new File(m_directory, relativePath);
        
        switch (column) {
        case 0: 
            // The stream is opened only when the reader calls get(). Because get() cannot throw
            // checked exceptions, a file deleted since the scan surfaces as a RuntimeException
            // wrapping FileNotFoundException.
            return m_inputDataReader.getStringData(new Provider<InputStream>() {
                public InputStream get() {
                    try {
                        return new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        case 1:
            return file.getName();
        case 2:
            return file.getAbsolutePath();
        case 3:
            return relativePath;
        case 4:
            // The URI form gives an absolute path with forward slashes on every platform; for
            // example, a Windows file yields something like /C:/data/a.xml.
            return file.toURI().getPath();
        // Any column index outside 0 to 4 yields null rather than an exception.
        default:
            return null;
        }
    }
    
    @Override
    public FileSystemDataSourceProperties getProperties() {
        return (FileSystemDataSourceProperties)super.getProperties();
    }

    private void buildList(IProgressMonitor monitor, File dir, String include, String exclude, boolean recurseSubDirs, long maxFiles, Comparator<File> order) throws DataSourceException {
        try {
            FileFilter fileFilter;
            // If either wildcard is non-empty, filtering is delegated to WildcardFilenameFilter.
            // Otherwise every entry that is not a directory is accepted.
            if (StringUtils.isNotEmpty(include) || StringUtils.isNotEmpty(exclude)) {
                fileFilter = new WildcardFilenameFilter(include, exclude, false);
            }
            else {
                fileFilter = new FileFilter() {
                    public boolean accept(File pathname) {
                        return !pathname.isDirectory();
                    }
                };
            }
            
            // Directories are listed with their own filter, so the wildcards never stop the search
            // from descending into subfolders.
            final FileFilter directoryFilter = new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            };
            
            final FileFilter f = fileFilter;
            
            Searcher<File> s = new Searcher<File>() {
                @Override
                public File[] getDirectories(File t) {
                    return t.listFiles(directoryFilter);
                }
    
                @Override
                public File[] getFiles(File t) {
                    return t.listFiles(f);
                }
    
                @Override
                public boolean isDirectory(File t) {
                    return t.isDirectory();
                }
    
                @Override
                protected String getDisplayPath(File t) {
                    // Absolute files are shown by full path; relative ones only by name.
                    if( t.isAbsolute() ) return t.getAbsolutePath();
                    return t.getName();
                }
            };
            
            final Digest<File, String> getRelativePath = new Digest<File, String>() {
                public String digest(File t) {
                    // Relativizing against the root's URI turns a root of /data/ and a file
                    // /data/sub/a.xml into "sub/a.xml". This stored form is what getValueAt joins
                    // back onto m_directory.
                    return m_directory.toURI().relativize(t.toURI()).getPath();
                }
            };
            // The predicate orders files with the given comparator, turns each into its relative
            // path, and fills m_relativePaths, with maxFiles as its limit.
            s.search(monitor, dir, recurseSubDirs, 
                    FinishingPredicate.newSorter(order, getRelativePath, m_relativePaths, maxFiles));
        } catch (OperationCanceledException e) {
            // A cancelled scan leaves no partial row list behind before the cancellation is
            // rethrown.
            m_relativePaths.clear();
            throw e;
        }
    }
}
