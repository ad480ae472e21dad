/*
 * Provides a singleton factory for the resource viewer's monitoring tab on logical components. For
 * a viewer whose resource is a LogicalComponent, newInstance builds a page around an inline
 * sub-resource viewer over the component's monitors. Resolved, new and copied monitors are each
 * linked back to the viewer's resource. applyChanges gathers the edited monitors into a new map
 * and sets it on the component. Other resources get no page.
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.ghTester.domainmodel.model.DomainModelConstants;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.InlineSubResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.ui.NameResolver;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class LogicalMonitoringPageProviderFactory  extends AbstractPageProviderFactory{

    /**
     * Used as the factory name, which each page takes through getName.
     */
    public static final String TAB_NAME = GHMessages.LogicalMonitoringPageProviderFactory_monitoring;

    private static final LogicalMonitoringPageProviderFactory INSTANCE = new LogicalMonitoringPageProviderFactory();
    
    public static LogicalMonitoringPageProviderFactory getInstance() {
        return INSTANCE;
    }

    private LogicalMonitoringPageProviderFactory() {
        super(TAB_NAME);
    }

    public static final NameResolver EDITABLE_RESOURCE_TYPE_LABEL_PROVIDER = new NameResolver() {
		@Override
		public String getName(String id)
		{
			// Calls getDisplayType directly, so a physical-context descriptor must exist for every
			// ID resolved.
			return EditableResourceManager.getInstance().getDescriptor(id,DomainModelConstants.PHYSICAL_DESCRIPTOR_CONTEXT).getDisplayType();
		}};

    @Override
    public PageProvider newInstance(final AbstractResourceViewer<?> viewer) {

    	
    	// The page is built only for logical components; any other resource falls through and gets
    	// null.
    	if ( viewer.getResource() instanceof LogicalComponent){
    		final LogicalComponent comp= (LogicalComponent)viewer.getResource();
        	
        	return new AbstractPageProvider(getName()) {
        		InlineSubResourceViewer<MonitorableResource> inline;

        		{
        			// Monitor IDs come from comp.getMonitors(), so monitors must already be loaded
        			// or set when the page is built.
        			inline = new InlineSubResourceViewer<MonitorableResource>(
        					comp.getMonitors().keySet(),LogicalMonitoringPageProviderFactory.EDITABLE_RESOURCE_TYPE_LABEL_PROVIDER ) {
        				@Override
        				protected MonitorableResource resolveResource(String id) {
        					// The ID must be present in the map. The monitor is relinked to the
        					// viewer's resource each time it is resolved.
        					MonitorableResource monitor = comp.getMonitors().get(id);
        					monitor.setLogicalComponent((EditableResource)viewer.getResource());
        					return monitor;
        				}

        				@Override
        				public List<String> getTemplateTypes()
        				{
        					// Only the "log_file_resource" type is offered for new monitors.
        					return Collections.singletonList("log_file_resource");
        				}

        				@Override
        				protected String getLabel( MonitorableResource resource ) {


        					// The label takes the form "<display type>:<description>" when the
        					// resource is an EditableResourceDescriptor, and is the display type
        					// alone otherwise.
        					String type = EditableResourceManager.getInstance().getDescriptor(resource.getType(), DomainModelConstants.PHYSICAL_DESCRIPTOR_CONTEXT).getDisplayType();
        					if (resource instanceof EditableResourceDescriptor){
        						type+=":"+((EditableResourceDescriptor)resource).getDisplayDescription(); //$NON-NLS-1$
        					}

        					return type;
        				}

        				@Override
        				protected MonitorableResource createTemplate( String type ) {
        					// Creates the monitor in the viewer resource's project; the cast
        					// requires the factory to produce a MonitorableResource.
        					MonitorableResource monitor = (MonitorableResource) EditableResourceManager.getInstance().getFactory(type).create(
        							((EditableResource) viewer.getResource()).getProject());

        					monitor.setLogicalComponent((EditableResource)viewer.getResource());
        					return monitor;
        				}

        				@Override
        				protected MonitorableResource copyResource(MonitorableResource original) {
        					// Copies are linked to the viewer's resource in the same way as
        					// resolved and newly created monitors.
        					MonitorableResource clone = super.copyResource(original);
        					clone.setLogicalComponent((EditableResource)viewer.getResource());
        					return clone;
        				}
        			};

        		}

        		@Override
        		public JComponent getComponent() {
        			return inline.getComponent(viewer);
        		}

        		@Override
        		public void applyChanges() {
        			// The inline viewer applies its edits first, then every visited monitor goes
        			// into an insertion-ordered map keyed by ID. A later monitor with a duplicate
        			// ID replaces an earlier one. The result replaces the component's monitors
        			// entirely.
        			inline.applyChanges();
        			final Map<String, MonitorableResource> resources = new LinkedHashMap<String, MonitorableResource>();
        			inline.withResources( Visitors.asPredicate(new Visitor<MonitorableResource>() {
        				@Override
        				public void visit(MonitorableResource visited) {
        					resources.put(visited.getID(), visited);
        				}
        			}, true));
        			comp.setMonitors(resources);
        		}
        	};
    	}

        return null;
    }

}
