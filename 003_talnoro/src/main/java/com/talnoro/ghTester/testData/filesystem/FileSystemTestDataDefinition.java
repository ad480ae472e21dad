/*
 * Defines a test data resource whose rows come from files, either in a file-system directory or in
 * a repository folder, as chosen by the type in its properties. One properties object lives for
 * the whole life of the definition: the editor panel changes it, and the factory reads it each
 * time data is built. Building replaces tags in the directory path and then hands off to
 * FileTestDataSetFactory. Tag checks and opening for editing use the same directory path.
 */
package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.MaterializedTestDataSet;
import com.talnoro.ghTester.testData.MaterializedTestDataSetFactory;
import com.talnoro.ghTester.testData.NoCachingTestDataSetCacheEntryFactory;
import com.talnoro.ghTester.testData.TestDataDefinition;
import com.talnoro.ghTester.testData.TestDataSet;
import com.talnoro.ghTester.testData.TestDataSetOptions;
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

public class FileSystemTestDataDefinition extends TestDataDefinition {

    /**
     * Returned by getType.
     */
    public static final String TEMPLATE_TYPE = "file_system_test_data";

    public static final String NEW_ACTION_LABEL = GHMessages.FileSystemTestDataDefinition_CreateTooltip;

    public static final String RENAME_ACTION_LABEL = GHMessages.FileSystemTestDataDefinition_RenameTooltip;

    public static final String NEW_NAME_HINT = GHMessages.FileSystemTestDataDefinition_NewNameHint;
    
    public static final String CHANGE_NAME_HINT = GHMessages.FileSystemTestDataDefinition_ChangeNameHint;

	/**
	 * Created in the constructor and never replaced. The editor panel edits this same object, and
	 * newInstance reads it on each build.
	 */
	private final FileSystemTestDataProperties m_properties;

    public FileSystemTestDataDefinition(Project project) {
    	super(project);
        m_properties = new FileSystemTestDataProperties();
    }

    @Override
    public FileSystemTestDataProperties getProperties() {
        return m_properties;
    }

    @Override
    public EditableResource create(Project project) {
        return new FileSystemTestDataDefinition(project);
    }

    @Override
    public EditableResource create(Project project, Config config, ResourceDeserialisationContext context) {
    	// Starts from a fresh definition with default properties, then overwrites its state from
    	// the configuration.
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
		// The editor gets tag support backed by the project's tag data store.
		TagSupport ts = new TagSupport(new ProjectTagDataStore(getProject()));
		return new FileSystemTestDataEditor(this, ts);
	}
	
	@Override
	public boolean hasResourceViewer() {
		return true;
	}
    
    @Override
    public String getVersion(){
    	return "1.0"; //$NON-NLS-1$
    }

	@Override
	protected MaterializedTestDataSetFactory createMaterializedTestDataSetFactory(
			final TestDataSetOptions options, final int previewRows) {

		// newInstance reads the properties at build time, so edits made after this factory was
		// created are seen by the next build.
		return new NoCachingTestDataSetCacheEntryFactory() {

			@Override
			protected MaterializedTestDataSet newInstance(IProgressMonitor subProgress) throws DataSetParseException {
				FileSystemTestDataProperties properties = FileSystemTestDataDefinition.this.getProperties();

				// Uses the configured encoding, which load leaves null when none was stored.
				XMLReader fallbackReader = new XMLReader(properties.getEncoding());
				
				// Tags are replaced using the options' tag store before either branch, so both
				// branches get the expanded path.
				String directoryPath = TagDataStores.withTagsReplaced(options.getTagDataStore(), properties.getDirectoryPath());

				TestDataSet data;
				
				// Any type other than FILESYSTEM_DIRECTORY, such as REPOSITORY_FOLDER, takes the
				// repository branch.
				if(properties.getType() == FileSystemTestDataProperties.FILESYSTEM_DIRECTORY) {
					data = FileTestDataSetFactory.createFileSystemTestDataSet(properties, directoryPath, fallbackReader, previewRows);
				} else {
					// The backing store resolves the expanded path against this resource's ID.
					String resolvedPath = FileSystemTestDataDefinition.this.getProject().getApplicationModel().getBackingStore().resolvePath(
							FileSystemTestDataDefinition.this.getID(), directoryPath);
					
					data = FileTestDataSetFactory.createRepositoryTestDataSet(properties, resolvedPath, fallbackReader, FileSystemTestDataDefinition.this.getProject(), previewRows);
				}
				return MaterializedTestDataSet.create(data);
			}
		};
	}

	@Override
	public boolean containsMutableTags(TagDataStore tds) {
	    // With no tag store, nothing can change, so the answer is false.
	    if (tds != null) {
	        // Only the directory path is checked for tags; the wildcards and the other properties
	        // are not.
	        Set<String> tags = TagUtils.extractTagNames(getProperties().getDirectoryPath());
	        // If we find any tags that could change for this resource, we return true
	        return TagDataStores.containsMutableTags(tds, tags);
	    }
	    return false;
	}

	@Override
	public void openForEditing(Window parent, Project project, TagDataStore tds) throws Exception {
        // The tag-expanded directory path is used directly as a file path, without the
        // backing-store resolution done in newInstance.
        String path = TagDataStoreTagReplacer.processTaggedString(tds, m_properties.getDirectoryPath()).toString();
        File file = new File(path);
        throwExceptionOnNonExistence(file);
        // Desktop.open hands the path to the platform's default application.
        Desktop.getDesktop().open(file);
	}
}
