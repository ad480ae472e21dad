/*
 * A Swing panel that edits a lookup action's properties through a config panel and a store panel,
 * shown as two tabs when canStore is true and as the config panel alone otherwise. Both subpanels
 * work on a clone of the properties' tag mapper, so mapping edits do not reach the definition
 * until applyChanges. Events named changeProperty from either subpanel are fired again from this
 * panel, and so are mapping changes and auto-population in the cloned mapper, so a listener on the
 * panel hears every edit.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.MapperEvent;
import com.talnoro.ghTester.mapper.MapperListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.GuardComponent;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class TestDataLookupPanel extends GuardComponent
{
	private final TestDataLookupDefinitionProperties	m_properties;
	private TestDataLookupConfigPanel					m_configPanel;
	private TestDataLookupStorePanel					m_storePanel;
	/**
	 * Working copy of the tag mapper shared by both subpanels; the original is replaced only in
	 * applyChanges.
	 */
	private final CursorMapper mapper;

	public TestDataLookupPanel(TestDataLookupDefinition def, 
							   Project project, 
							   ComponentTreeModel unfilterModel, 
							   ApplicationModelUIStateModel stateModel, 
							   final String changeProperty, 
							   String d_containingTestID,
							   boolean canStore)
	{
		m_properties = def.getProperties();
		// The clone must exist before X_layoutGUI, because both subpanels are built with it.
		mapper = m_properties.getTagMapper().createClone();
		X_layoutGUI(project, def, unfilterModel, stateModel, d_containingTestID, changeProperty, canStore);
		X_setActions(changeProperty);
		mapper.addTagMapperListener(new MapperListener() {
			
			@Override
			public void mapperDataChanged(MapperEvent e) {
				// Only MappingChanged and AutoPopulated count as edits; any other mapper event
				// type is ignored.
				switch(e.getType()) {
				case MappingChanged:
				case AutoPopulated:
					TestDataLookupPanel.this.firePropertyChange(changeProperty, false, true);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Auto-populates the cloned mapper; an AutoPopulated event from it is turned into a change
	 * event by the listener set up in the constructor.
	 */
	@Override
	public void fixState() {
		if (mapper != null){
			CursorMapper.autoPopulateMappings(mapper);
		}
	}
	
	private void X_layoutGUI(Project project, TestDataLookupDefinition def, ComponentTreeModel d_unfilteredModel,
			ApplicationModelUIStateModel stateModel, String d_testID, String changeProperty, boolean canStore)
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		m_configPanel = new TestDataLookupConfigPanel(project, mapper, def, m_properties, d_unfilteredModel, stateModel, d_testID, changeProperty);
		m_storePanel = new TestDataLookupStorePanel(m_properties, mapper, changeProperty);
		// Hands the store panel's enabler to the config panel, so both subpanels must exist before
		// this call.
		m_configPanel.setControlEnabler(m_storePanel.getEnabler());
		
		if(canStore) {
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(GHMessages.TestDataLookupPanel_config, m_configPanel.getComponent());
			tabs.addTab(GHMessages.TestDataLookupPanel_store, m_storePanel.getComponent());			
			add(tabs, BorderLayout.CENTER);
		} else {
			add(m_configPanel.getComponent(), BorderLayout.CENTER);
		}
	}

	private void X_setActions(final String changeProperty)
	{
		final PropertyChangeListener listener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent e) {
				// Events are passed on unchanged, with the same name and old and new values.
				TestDataLookupPanel.this.firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
			}
		};
		m_configPanel.getComponent().addPropertyChangeListener(changeProperty, listener);
		m_storePanel.getComponent().addPropertyChangeListener(changeProperty, listener);
	}
	
	public TestDataLookupDefinitionProperties getProperties()
	{
		return m_properties;
	}

	@Override
	public void applyChanges() {
		// Both subpanels apply their edits first, and then the properties get the store panel's
		// applied mapper in place of the original one.
		m_configPanel.applyChanges();
		m_storePanel.applyChanges();
		getProperties().setTagMapper(m_storePanel.getAppliedTagMapper());
	}
	
}
