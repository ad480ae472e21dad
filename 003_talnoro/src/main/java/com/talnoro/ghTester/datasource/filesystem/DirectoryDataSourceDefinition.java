/*
 * Defines a test-data resource whose rows come from the files in a directory, keeping its settings
 * in a single FileSystemDataSourceProperties instance. Both create methods build fresh instances
 * for the resource framework; the second also restores saved state from a Config. When data is
 * requested, the factory from createTransformedDataSourceFactory resolves tags in the directory
 * path against the options' tag store. It then builds either a file-system or a repository data
 * set, depending on the property type, and wraps it in a TransformedDataSource. isDynamic and
 * openForEditing also work from the tagged directory path.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.NoCachingTestDataSetCacheEntryFactory;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.TransformedDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSourceFactory;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class DirectoryDataSourceDefinition extends DataSourceDefinition {
    /**
     * Identifier returned by getType, naming this kind of resource.
     */
    public static final String TEMPLATE_TYPE = "file_system_test_data";
	public static final String NEW_ACTION_LABEL = GHMessages.FileSystemTestDataDefinition_CreateTooltip;
    public static final String RENAME_ACTION_LABEL = GHMessages.FileSystemTestDataDefinition_RenameTooltip;
	public static final String NEW_NAME_HINT = GHMessages.FileSystemTestDataDefinition_NewNameHint;
    public static final String CHANGE_NAME_HINT = GHMessages.FileSystemTestDataDefinition_ChangeNameHint;

    /**
     * This one mutable object is what getProperties returns, so edits made through it are what the
     * data factory and openForEditing later read.
     */
    private final FileSystemDataSourceProperties m_properties = new FileSystemDataSourceProperties();
    
    public DirectoryDataSourceDefinition(Project project) {
        super(project);
    }
    
    @Override
    public FileSystemDataSourceProperties getProperties() {
        return m_properties;
    }

    @Override
	public EditableResource create(Project project) {
		return new DirectoryDataSourceDefinition(project);
	}

    @Override
	public EditableResource create(Project project, Config config, ResourceDeserialisationContext context) {
		// The instance is built first and only then restored, so restoreState runs on a fully
		// constructed object bound to the given project.
		EditableResource er = create(project);
		er.restoreState(config, context);
		return er;
	}

    @Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

    @Override
	public ResourceViewer getResourceViewer() {
		// The editor receives tag support backed by the project's tag store, so tags can be used
		// in the directory path it edits.
		TagSupport ts = new TagSupport(new ProjectTagDataStore(getProject()));
		return new FileSystemTestDataEditor(this, ts);
	}

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getVersion() {
        return "1.0"; //$NON-NLS-1$
    }

    @Override
    protected TransformedDataSourceFactory createTransformedDataSourceFactory(final TestDataSetOptions options, final int previewRows) {
        // Properties are read inside newInstance rather than when the factory is made, so each new
        // instance reflects the settings at that moment.
        return new NoCachingTestDataSetCacheEntryFactory() {
            @Override
            protected TransformedDataSource newInstance(IProgressMonitor monitor) throws DataSourceException {
                final FileSystemDataSourceProperties properties = DirectoryDataSourceDefinition.this.getProperties();

                // The XML reader uses the configured encoding and is handed to either factory as
                // its fallback reader.
                XMLReader fallbackReader = new XMLReader(properties.getEncoding());
                
                // Tags in the stored path are replaced using the store from the options, so the
                // same definition can point at different directories per run.
                String path = TagDataStores.withTagsReplaced(options.getTagDataStore(), properties.getDirectoryPath());
                
                DataSource data;
                // Only FILESYSTEM_DIRECTORY uses the path directly. Any other type value is
                // treated as a repository folder whose location the backing store resolves
                // relative to this resource's ID.
                if (properties.getType() == FileSystemDataSourceProperties.FILESYSTEM_DIRECTORY) {
                    data = FileTestDataSetFactory.createFileSystemTestDataSet(properties, path, fallbackReader, previewRows);
                } else {
                    final String dir = DirectoryDataSourceDefinition.this.getProject().getApplicationModel().getBackingStore().resolvePath(DirectoryDataSourceDefinition.this.getID(), path);
                    data = FileTestDataSetFactory.createRepositoryTestDataSet(properties, dir, fallbackReader, DirectoryDataSourceDefinition.this.getProject(), previewRows);
                }
                return TransformedDataSource.create(data);
            }
        };
    }

    @Override
    public boolean isDynamic( TagDataStore tds ) {
        // Without a tag store nothing can vary, so the answer is false. Otherwise only the tag
        // names found in the raw directory path are considered.
        if( tds != null ) {
            Set<String> tags = TagUtils.extractTagNames( getProperties().getDirectoryPath() );
            return isDynamic(tds, tags);
        }
        return false;
    }

    @Override
    public void openForEditing( Window parent, Project project, TagDataStore tds )
            throws Exception {
    	// Tags are resolved with the caller's store rather than the options used for data loading.
    	String path = TagDataStoreTagReplacer.processTaggedString(tds, m_properties.getDirectoryPath()).toString();
    	File file = new File(path);

    	// The existence check runs first, so a missing directory fails through the inherited check
    	// instead of reaching Desktop.open.
    	throwExceptionOnNonExistence(file);
    	Desktop.getDesktop().open(file);
    }
}
