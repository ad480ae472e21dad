/*
 * Singleton factory for the monitoring page of a test editor. For a TestEditor viewer it builds a
 * page provider around an inline sub-resource viewer over the test's monitors, keyed by ID; for
 * any other viewer it returns null. Applying changes first applies the inline viewer's edits, then
 * rebuilds the ID-to-monitor map from the resources the inline viewer holds and stores it on the
 * test with setMonitors.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.domainmodel.utils.LogicalMonitoringPageProviderFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.InlineSubResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class TestMonitoringPageProviderFactory extends AbstractPageProviderFactory {
	private static final TestMonitoringPageProviderFactory INSTANCE = new TestMonitoringPageProviderFactory();

	public static TestMonitoringPageProviderFactory getInstance() {
		return INSTANCE;
	}

	private TestMonitoringPageProviderFactory() {
		super(LogicalMonitoringPageProviderFactory.TAB_NAME);
	}

	@Override
	public PageProvider newInstance(final AbstractResourceViewer<?> viewer) {
		if (viewer instanceof TestEditor) {
			// The cast expects a TestEditor's resource to be a TestDefinition; the test is
			// captured for the anonymous classes below.
			final TestDefinition test = (TestDefinition) ((TestEditor<?>) viewer).getResource();
			return new AbstractPageProvider(getName()) {
				// Built once per page provider from the monitor IDs present at that time; each ID
				// is resolved against the test's current map.
				InlineSubResourceViewer<ActionDefinition> inline = new InlineSubResourceViewer<ActionDefinition>(test.getMonitors().keySet(),
						LogicalMonitoringPageProviderFactory.EDITABLE_RESOURCE_TYPE_LABEL_PROVIDER) {
							@Override
							protected ActionDefinition resolveResource(String id) {
								return test.getMonitors().get(id);
							}

							@Override
							public List<String> getTemplateTypes() {
								// Only one template type is offered for new monitors.
								return Collections.singletonList("monitor_log_file_action");
							}

							@Override
							protected String getLabel(ActionDefinition resource) {
								return resource.getTechnicalDescriptionRenderText();
							}

							@Override
							protected ActionDefinition createTemplate(String type) {
								// A new monitor is created by the factory registered for the type,
								// in the project of the viewer's resource.
								return (ActionDefinition)EditableResourceManager.getInstance().getFactory(type).create(((EditableResource) viewer.getResource()).getProject());
							}
				};

				@Override
				public JComponent getComponent() {
					return inline.getComponent(viewer);
				}

				@Override
				public void applyChanges() {
					inline.applyChanges();
					// A LinkedHashMap keeps the order in which resources are visited; if two
					// resources share an ID, the later one replaces the earlier value but keeps
					// its position.
					final Map<String, ActionDefinition> resources = new LinkedHashMap<String, ActionDefinition>();
					inline.withResources(Visitors.asPredicate(new Visitor<ActionDefinition>() {
						@Override public void visit(ActionDefinition visited) {
							// Each resource the inline viewer holds is recorded under its own ID.
							resources.put(visited.getID(), visited);
						}
					}, true));
					test.setMonitors(resources);
				}
			};
		}
		// A null result means this factory gives no page for the viewer.
		return null;
	}
}
