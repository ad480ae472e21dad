package com.talnoro.ghTester.gui.resourceviewer.runprofileeditor;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.CursorUtils;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceselection.DefaultValidationFailed;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.CreateCursorJob;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.Mapping;
import com.talnoro.ghTester.mapper.MissingTestDataMapping;
import com.talnoro.ghTester.mapper.TestDataMapping;
import com.talnoro.ghTester.mapper.gui.TagMapperFilterPanel;
import com.talnoro.ghTester.mapper.gui.TagMapperPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.PagedComponentSerialisationPersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;
import com.google.common.base.Predicate;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Edits the mapper held by the iterate parameter. Choosing a test data set changes that mapper
 * immediately, but the parameter's test data set reference changes only in applyChanges.
 */
public class MappingsPanel extends JTabbedPane implements SerialisableComponentGroup
{

	/**
     * Listen out for this property change for when the test data set
     * selection changes.
	 *
	 * The event contains the previous test data set of the mapper and the
	 * newly opened test data set (or null if none could be opened).
	 */
	public static final String DATA_SET_PROPERTY = "dataSet";

	private final ComponentStatePersistence m_persistence = new PagedComponentSerialisationPersistence(new SerialisableComponent[0],this);

	private final EditableResource m_resource;

	/** The parameter from which to fetch the mapper and the extra config. */
    private final IterateActionParameter m_iterateParameter;

	private final ComponentTreeModel m_unfilteredModel;
	/** The selection panel for the associated test data set. */
	private ResourceSelectionPanel m_tdsSelectionPanel;

	private final JComponent m_southConfig;

	private final ApplicationModelUIStateModel m_stateModel;

	private final String m_startingPoint;

	private final TagMapperFilterPanel m_filterPanel;

	private final TagMapperPanel m_jpMappings;

	public void restoreInternalState(final String serialisedState , final boolean forInstance) {
		m_persistence.restoreState(serialisedState);
	}

	/**
	 * This method returns the serialised state of the MappingsPanel
	 * component.
	 */
	public String serialiseInternalState(final boolean forInstance)
	{
		return m_persistence.getSerialisedState();
	}


	/**
	 * @param resource the resource being compiled
	 * @param unFilteredModel the immutable model to use for filtering
	 * @param stateModel the state model for the event model to make 
	 * 							sure that the filtered model is up to date
	 * @param iterateParameter the iterate action parameter containing the test data set and mapping 
	 * @param startingPoint the resource referenced when the selection starts
	 * @param southConfig an optional component to add below the test data set selection
	 */
	public MappingsPanel(final EditableResource resource, 
			final ComponentTreeModel unFilteredModel,
			final ApplicationModelUIStateModel stateModel,
			final IterateActionParameter iterateParameter, 
			final String startingPoint,
			final JComponent southConfig)
	{
		m_resource = resource;
		m_unfilteredModel = unFilteredModel;
		m_stateModel= stateModel;
		m_iterateParameter = iterateParameter;
		m_southConfig = southConfig;
		m_startingPoint = startingPoint;
		
		// Both panels are bound to the parameter's mapper as it is at construction time.
		m_filterPanel = new TagMapperFilterPanel(X_getMapper(), new ProjectBaseDirectory(resource.getProject()));
		m_filterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		m_jpMappings = new TagMapperPanel(X_getMapper(), 0, 1, 2, 3);
		m_jpMappings.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// The selection panel must exist before its reference is set and listeners are attached.
		// Listeners are added last, so setting the initial reference does not run the refresh
		// handler if the panel fires synchronously.
		X_buildComponents();
		X_populateData();
		X_addListeners();
	}

	public void stopEditing()
	{
		m_filterPanel.stopEditing();
	}


	/**
	 * Save the changes. This will update the underlying model
	 */
	public void applyChanges()
	{
	    // Until this call, the selected test data set lives only in the selection panel.
	    m_iterateParameter.setTestDataSetReference(m_tdsSelectionPanel.getResourceReference());
	}
	
	/**
	 * @return the ID of the selected test data set.
	 */
	public String getTestDataSetID()
	{
	    return m_tdsSelectionPanel.getResourceID();
	}
	
	/**
	 * return the reference from the current selection
	 * @return {@link com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel#getResourceReference()}
	 */
	public ResourceReference getTestDataSetReference()
	{
	    return m_tdsSelectionPanel.getResourceReference();
	}
	
	public ResourceSelectionPanel getSelectionPanel()
	{
	    return m_tdsSelectionPanel;
	}
	
	/**
	 * Get the test data set of the mapper.
	 * @return the currently selected test data set, or null if one isn't selected.
	 */
	public DataSource getCurrentTestDataSet()
	{
		return X_getMapper().getDataset();
	}
	
	/**
	 * Dispose the selection panel.
	 */
	public void dispose()
	{
		m_tdsSelectionPanel.dispose();
	}
	
	private void X_buildComponents() {
		
		// configuration panel holding the test data set selection
		final JPanel config = new JPanel(new TableLayout(
                
                new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL},
                    {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        
        config.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// use the test data sets as types.
		final Set<String> types = new HashSet<String>(EditableResourceManagerUtils.getTemplateIDsOfGroup("Test Data Sets"));
		
		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(config,m_resource.getProject());
		
		// An empty selection is reported as an error rather than accepted.
		builder.setFlagErrorWhenEmpty(true);
        builder.setUnfilteredModel(m_unfilteredModel);
        builder.setStateModel(m_stateModel);
        builder.setSelectableTypes(types);
        builder.setReferencedId(m_startingPoint);
        // The selection is valid only if a cursor can be opened on the chosen data set.
        builder.setValidator(X_buildSelectionValidator());
        builder.setOnValidationFailed(new DefaultValidationFailed(MappingsPanel.this, m_resource.getProject().getApplicationModel()));
        
        m_tdsSelectionPanel = builder.build();
        
		config.add(new JLabel(GHMessages.MappingsPanel_testDataSet), "0,0");
		
		config.add(m_tdsSelectionPanel, "2,0");
		if (m_southConfig != null) {
		    config.add(m_southConfig, "0,2,2,2");
		}

	    
        add(GHMessages.MappingsPanel_config, config);
		add(MultipageConstants.FILTER_PAGE, m_filterPanel);
		add(MultipageConstants.STORE_PAGE, m_jpMappings);
	}
	
	@SuppressWarnings("serial") 
	private Predicate<String> X_buildSelectionValidator()
	{
	    return new Predicate<String>() {

            @Override
            public boolean apply(final String resourceId)
            {
                IApplicationModel model = MappingsPanel.this.m_resource.getProject().getApplicationModel();
                IApplicationItem item = model.getItem(resourceId);
                EditableResource resource = new ProjectEditableResourceFetcher(model).fetch(item);
                
                
                // A one-element array lets the job hand back the cursor it created.
                Cursor [] holder = new Cursor[1];
                
                // The cast relies on the selectable types being limited to the "Test Data Sets"
                // group.
                Job job = new CreateCursorJob((DataSourceDefinition) resource, 
                        TestDataSetOptions.createUsingProjectEnvironment(resource.getTagDataStore(), 
                                MappingsPanel.this.m_resource.getProject()), holder,1); 
                
                // Joining makes validation block the calling thread until the job ends. If
                // interrupted, the job is cancelled, and with no cursor set, validation fails.
                job.schedule();
                
                try {
                    job.join();
                } catch (InterruptedException e) {
                    job.cancel();
                }

                // The cursor only proves the data set opens, so it is closed at once. The holder
                // stays non-null, so the result is still true.
                if( holder[ 0] != null) {
                    holder[ 0].close();
                }
                
                if (holder[0] != null) {
                    return true;
                }
                
                return false;

            }
	        
	    };
	}

	private void X_addListeners()
	{
		m_tdsSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(final PropertyChangeEvent evt)
			{
				// Captured before the mapper is closed, so the event can carry the previous data
				// set.
				final DataSource oldTds = X_getMapper().getDataset();
				DataSource newTds = null;
				final String resourceID = (String) evt.getNewValue();
				
				X_getMapper().close();
				// A null ID means the selection was cleared.
				if (resourceID == null)
				{
					// mark the existing test data mappings as missing
					final Mapper invalidMappings = X_getMapper().createClone();
					final TagDataStore store = X_getTagDataStore();
					
					final Set<String> tags = TagDataStores.getMutableNames(store);
					for (final String tagName : tags) {
						final Mapping mapping = invalidMappings.getMapping(tagName);
						if (mapping instanceof TestDataMapping) {
							String colName = ((TestDataMapping) mapping).getColumnName();  
							X_getMapper().setMapping(tagName, new MissingTestDataMapping(colName));
						}
					}
				}
				else
				{
					try
					{
						// The mapping panel's tag store is preferred; the resource's store is used
						// only when it has none.
						TagDataStore tds = m_jpMappings.getTagDataStore();
						
						if (tds == null ) {
							tds = m_resource.getTagDataStore();
						}
						
						final Cursor cursor = X_getCursor(resourceID,tds);
						newTds = cursor.getDataset();
						X_getMapper().refresh(tds, cursor);
						// Runs after the refresh, so mappings are filled from the new cursor's
						// columns.
						CursorMapper.autoPopulateMappings(X_getMapper());
					}
					catch (final Exception e)
					{
						// Any failure, including a bad preview-row preference, leaves the mapper
						// with no cursor and newTds null, so listeners see null as documented.
						X_getMapper().refresh(X_getTagDataStore(), (Cursor)null);
					}
				}
				// Fired for every selection, including a cleared one. newTds is null whenever no
				// data set could be opened.
				X_fireDataSetChanged(oldTds,newTds);
			}
		});
	}
	
	
	private void X_populateData() {
	    m_tdsSelectionPanel.setResourceReference(m_iterateParameter.getTestDataSetReference());
	}
	
	/**
	 * Retrieve the cursor from the test data set
	 * @param resourceID the test data set ID
	 * @param tds the tag data store to setup the cursor with
	 * @return the cursor, limited to the workspace preview row count
	 * @throws Exception if there are any problems
	 */
	private Cursor X_getCursor(final String resourceID, TagDataStore tds) throws Exception {
		// Falls back to 25 rows when the preference is unset. A non-numeric value throws
		// NumberFormatException here.
		int rows = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("Workspace.maxPreviewRows","25"));
		return CursorUtils.fetchLimitedCursorForEditableResource(this,
														m_resource.getProject().getApplicationModel().getEditableResource(resourceID),
														TestDataSetOptions.createUsingProjectEnvironment(tds,m_resource.getProject()),
														rows, 
														new NullProgressMonitor());
	}

	
	/**
	 * Read from the parameter on each call rather than cached.
	 */
	private CursorMapper X_getMapper() {
		return m_iterateParameter.getMapper();
	}
	
	private TagDataStore X_getTagDataStore() {
		return X_getMapper().getTagDataStore();
	}
	
	private void X_fireDataSetChanged(DataSource oldTds, DataSource newTds) {
		
		firePropertyChange(DATA_SET_PROPERTY, oldTds, newTds);
	}
	
}
