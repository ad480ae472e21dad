/*
 * Multi-page viewer for an infrastructure component. Its properties page shows two read-only
 * fields: the component's display path in the application model, and the display type of the
 * descriptor stored under "logical.descriptor" for the physical type. Page names are resolved in
 * order: the properties tab locally, then any contributed page whose factory name matches, then
 * the base class. The constructor adds the properties and bindings pages, and
 * InfrastructureComponentDefinition.getResourceViewer appends the rest.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContributionFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InfrastructureComponentEditor extends MultiPageResourceViewer<InfrastructureComponentDefinition> {
	/**
	 * Both fields are 40 columns wide and are made non-editable, so this editor only displays
	 * values.
	 */
	private final JTextField m_nameField = new JTextField(40);
	private final JTextField m_typeTextField;

	public InfrastructureComponentEditor(InfrastructureComponentDefinition resource) {
		super(resource);
		
		m_nameField.setText(ApplicationModelPathUtils.getDisplayPathForID(resource.getID(), resource.getProject().getApplicationModel()));
		m_nameField.setEditable(false);
		
		m_typeTextField = new JTextField(40);
		final String infrastructureType = resource.getPhysicalInfrastructureType();
		// The descriptor is looked up by the physical type name together with the
		// "logical.descriptor" key.
		final EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(infrastructureType, "logical.descriptor");
		m_typeTextField.setText(descriptor.getDisplayType());
		m_typeTextField.setEditable(false);
		
		addPage(PROPERTIES_TAB_NAME);
		addPage(BindingsPageProviderFactory.TAB_NAME);
	}

	@Override
	protected PageProviderFactory getPageProviderFactory(String name) {
		
		if (PROPERTIES_TAB_NAME.equals(name)) {
			return new AbstractPageProviderFactory(PROPERTIES_TAB_NAME) {
				@Override
				public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
					return new ComponentPageProvider(getName(), getPropertiesPanel());
				}
			};
		}
		// Because the properties tab is checked first, contributions cannot replace it.
		// Contributions are checked before the base class, so one that reuses a base tab name,
		// e.g. the bindings tab, takes that tab over. The first matching contribution wins.
		if (LogicalResourceUIContributionFactory.willConributePageProviderFactory(getResource().getID(), getResource().getProject())) {
			List<LogicalResourceUIContribution> contributions = LogicalResourceUIContributionFactory.getContributionFor(getResource().getID(), getResource().getProject());
			for (Iterator iterator = contributions.iterator(); iterator.hasNext();) {
				LogicalResourceUIContribution c = (LogicalResourceUIContribution) iterator.next();
				PageProviderFactory ppFactory = c.getPageProviderFactory();
				if (ppFactory != null) {
					if (ppFactory.getName().equals(name)) {
						return c.getPageProviderFactory();
					}
				}

			}
		}
		return super.getPageProviderFactory(name);
	}

	/**
	 * A new panel is built for each page instance, but the two fields are shared. Adding a Swing
	 * component to a new parent removes it from the old one, so the fields move to the newest
	 * panel.
	 */
	private JPanel getPropertiesPanel() {
		final double borderSize = 5;
		// Columns are label, a 5-pixel gap, then a filling column. There are two preferred rows
		// with a gap, so the "0,0"/"2,0" and "0,2"/"2,2" cells hold the path and type pairs.
		final double[][] layout = new double[][]{{TableLayout.PREFERRED, borderSize, TableLayout.FILL},{TableLayout.PREFERRED, borderSize, TableLayout.PREFERRED}};
		final JPanel properties = new JPanel(new TableLayout(layout));
		
		properties.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		properties.add(new JLabel(GHMessages.InfrastructureComponentEditor_resourcePath), "0,0");
		properties.add(m_nameField, "2,0");
		properties.add(new JLabel(GHMessages.InfrastructureComponentEditor_type), "0,2");
		properties.add(m_typeTextField, "2,2");
		
		return properties;
	}
}
