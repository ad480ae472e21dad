/*
 * Swing editor for a test-data fetch action: the user picks a test data set, maps its columns
 * through a tag mapper, may choose a column to group rows by, and may tick an option to move past
 * the current row. The constructor builds the data-set selection panel from the active workbench
 * page's input, lays out the panel, applies the saved properties and only then attaches change
 * listeners. Choosing a data set calls reload, which fetches a limited preview cursor and feeds
 * its dataset to both the mapper and the group-by selector. doSave writes all four settings back
 * into the definition's properties.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.gui.TestDataColumnSelector;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.mapper.ColumnsMapper;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.MapperEvent;
import com.talnoro.ghTester.mapper.MapperListener;
import com.talnoro.ghTester.mapper.gui.TagMapperPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

import org.eclipse.core.runtime.IAdaptable;

public class TestDataFetchEditor extends AbstractActionEditor<TestDataFetchDefinition> {

	private final JComponent component;
	private final ResourceSelectionPanel testdataSelectionPanel;
	private final TestDataColumnSelector groupBy;
	private final TagMapperPanel mapperPanel;
	/**
	 * The editor owns this mapper: applyState restores it, doSave serialises it, and dispose
	 * closes it.
	 */
	private final Mapper mapper = new ColumnsMapper();
	private final JCheckBox advance = new JCheckBox(GHMessages.TestDataFetchEditor_afterThisRow);

	public TestDataFetchEditor(TestDataFetchDefinition fetchDefinition) {
		super(fetchDefinition);

		// Three columns (label, 5-pixel gap, filling field) and seven rows: the data set, the
		// group-by column, the mapper (which takes the spare height) and the checkbox, with
		// 5-pixel gaps between them. layout() places components by "column,row" cells, and
		// "0,4,2,4" spans columns 0 to 2.
		this.component = new JPanel(new TableLayout(new double[][] { {  TableLayout.PREFERRED, 5.0,  TableLayout.FILL }, 
			{ TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}}));
		
		IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		final ResourceSelectionPanelBuilder builder =
			new ResourceSelectionPanelBuilder(component, fetchDefinition.getProject());
		// Only resources whose template IDs belong to the "Test Data Sets" group can be chosen,
		// and an empty selection is flagged as an error.
		builder.setFlagErrorWhenEmpty(true);
		builder.setUnfilteredModel(input.getAdapter(ComponentTreeModel.class));
		builder.setStateModel(input.getAdapter(ApplicationModelUIStateModel.class));
		builder.setSelectableTypes(new HashSet<>(EditableResourceManagerUtils.getTemplateIDsOfGroup("Test Data Sets")));
		builder.setReferencedId(fetchDefinition.getContainingTest().getID());

		this.testdataSelectionPanel = builder.build();
		this.mapperPanel = new TagMapperPanel(mapper, new int[1]);
		// The blank entry stands for "no grouping", which doSave stores as null.
		this.groupBy = TestDataColumnSelector.newAllowBlank(LocaleSensitiveStringComparator.get());

		layout();
		applyState(fetchDefinition);
		registerChangeListeners();
	}

	private void registerChangeListeners() {
		
		testdataSelectionPanel.addPropertyChangeListener("resourceSelected",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// Dirty is fired before reload because reload auto-populates mappings only
						// when isDirty() is true, so the new data set's columns get mapped.
						TestDataFetchEditor.this.fireDirty();
						reload();
					}
				});

		registerResourceChanger(groupBy);
		registerResourceChanger(mapperPanel.getTable());
		registerResourceChanger( advance );
	}

	
	private void applyState( TestDataFetchDefinition fetchDefinition ) {

		testdataSelectionPanel.setResourceReference(fetchDefinition.getProperties().getTestDataSetReference());
		mapper.restoreState( fetchDefinition.getProperties().getMapper() );
		advance.setSelected( fetchDefinition.getProperties().getNextRow());
				
		// Keeps the group-by choices in step with whatever dataset the mapper currently holds.
		mapper.addTagMapperListener(new MapperListener() {
			public void mapperDataChanged( MapperEvent event ) {
				groupBy.updateModel(mapper.getDataset());
			}
		});
				
		// Reload so the column names are known before the group-by column is selected.
		reload();
		
		groupBy.setSelectedColumn( fetchDefinition.getProperties().getGroupById() );
	}

	private final void layout() {
		// test dataset | selection
		
		component.add(new JLabel(GHMessages.TestDataFetchEditor_dataset), "0,0");
		component.add(testdataSelectionPanel, "2,0");

		// group by | selection
		component.add(new JLabel(GHMessages.TestDataFetchEditor_groupData), "0,2");
		component.add(groupBy, "2,2");

		// mapping and next row option
		mapperPanel.setBorder(new CompoundBorder( BorderFactory.createTitledBorder( GHMessages.TestDataFetchEditor_mapping), BorderFactory.createEmptyBorder( 0, 5, 5, 5 )));
		component.add( mapperPanel, "0,4,2,4" );
		component.add( advance, "0,6,2,6");
	}
	
	protected JComponent getComponent(final Component parent) {
		return component;
	}
	
	@Override
	public void doSave() {
		super.doSave();

		// A fresh XML config receives the mapper state, which applyState later reads back through
		// restoreState.
		Config config = new SimpleXMLConfig();
		mapper.saveState(config);

		getResource().getProperties().setMapper(config);		
		getResource().getProperties().setTestDataSetReference(testdataSelectionPanel.getResourceReference());
		getResource().getProperties().setNextRow( advance.isSelected());
		// A blank group-by choice is stored as null rather than as a column name.
		getResource().getProperties().setGroupById( groupBy.isNoColumnSelected() ? null : groupBy.getSelectedColumn() );
	}

	@Override
	public void dispose() {
		// The mapper is closed before the superclass disposes the editor.
		this.mapper.close();
		
		super.dispose();
	}
	
	/**
	 * Does nothing when no data set is selected, or when the selected ID resolves to something
	 * other than a DataSourceDefinition. Any exception, including a non-numeric preview preference
	 * failing parseInt, is logged at SEVERE, and the mapper and group-by selector are left as they
	 * were.
	 */
	private void reload() {
		String tdsResourceID = testdataSelectionPanel.getResourceID();
		if (tdsResourceID != null) {
			try {
				EditableResource resource = getResource().getProject().getApplicationModel().getEditableResource(tdsResourceID);
				if (resource instanceof DataSourceDefinition) {
					// Use the tag data store of the containing test.
					ProjectTagDataStore tds = getResource().getContainingTest().getTagDataStore();
					// Preview size comes from the workspace preference and falls back to "25", so
					// by default at most 25 rows are fetched.
					String maxRowString = WorkspacePreferences.getInstance().getPreference( "Workspace.maxPreviewRows", "25");
					final int maxRows = Integer.parseInt(maxRowString);

					// Fetch a limited preview, enough for the columns to be loaded
					Cursor c = DataSourceDefinition.fetchLimitedCursor(component, resource, tdsResourceID, TestDataSetOptions.createUsingProjectEnvironment(tds, getResource().getProject()), maxRows);

					mapper.refresh(tds, c.getDataset());
					groupBy.updateModel( c.getDataset() );
				
					// When isDirty() is false, the mappings just restored from saved state are
					// kept as they are.
					if (isDirty()) {
						CursorMapper.autoPopulateMappings(mapper);
					}
				}
			} catch (Exception exception) {
				Logger.getLogger(TestDataFetchEditor.class.getName()).log(Level.SEVERE, null, exception);
			}
		}
	}

}
