/*
 * Editable resource of type "adhocmonitor_resource" that keeps a name and an optional
 * infrastructure type on top of the state handled by AbstractTestableDefinition. Saving and
 * restoring let the superclass handle its state first, then write or read these two values under
 * "adhocName" and "infrastructureType". getResourceViewer supplies the editor that changes the
 * name and properties. When recorded events are turned into actions, only message action
 * definitions are filled in, using this resource's properties.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.EditableProcessProperties;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionEventAdaptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEventProperties;
import com.talnoro.utils.throwable.GHException;

public final class AdhocMonitorResource extends
       AbstractTestableDefinition implements EditableResourceDescriptor {

    
    /**
     * EditMonitorAction compares item types against this value to decide whether an item is an
     * ad-hoc monitor.
     */
    public static final String TEMPLATE_TYPE = "adhocmonitor_resource";
    private static final String NAME = "adhocName";
    private static final String INFRASTRUCTURE_TYPE = "infrastructureType";

    private String m_name;
    /**
     * Null means no infrastructure type is set; saveResourceState then writes no key for it.
     */
    private String m_infrastructureType = null;

    public AdhocMonitorResource(Project project) {
        super(project);
    }
    
    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }
    
    @Override
    public EditableResource create(Project project) {
        // Returns a fresh, empty resource for the given project; no state is copied from this
        // instance.
        return new AdhocMonitorResource(project);
    }

    
    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public ResourceViewer<AdhocMonitorResource> getResourceViewer() {
        return new AdhocMonitorResourceEditor(this);
    }

    
    @Override
    public String getDisplayDescription() {
        // The name doubles as the display description, so it is null until a name has been set or
        // restored.
        return getName();
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        // Null is ignored and the current name is kept, so restoring from a config without a name
        // does not clear an existing one.
        if(name != null) m_name = name;
    }

    @Override
    public void saveResourceState(Config config) {
        super.saveResourceState(config);
        config.set(NAME, m_name);
        // The key is written only when a type is set, and restore reads it with a null default, so
        // an unset type stays null after a save and restore.
        if (m_infrastructureType != null) {
            config.set(INFRASTRUCTURE_TYPE, m_infrastructureType);
        }
    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext options) {
        super.restoreResourceState(config, options);
        setName(config.getString(NAME));
        setInfrastructureType(config.getString(INFRASTRUCTURE_TYPE, null));
    }

    @Override
    public EditableProcessProperties getProcessProperties() {
        // This resource has no process properties; callers get null.
        return null;
    }
    
    @Override
    public void populateAction(ActionDefinition ad, A3MsgNode a3Node,
    		boolean isStub, RecordingStudioEventProperties props) throws GHException {
    	
    	// Any other kind of action definition is left untouched.
    	if(ad instanceof MessageActionDefinition){
    		MessageActionEventAdaptor.populateAction((MessageActionDefinition) ad, a3Node, isStub, getProperties());
    	}
    }

    public String getInfrastructureType() {
        return m_infrastructureType;
    }

    public void setInfrastructureType(String type) {
        m_infrastructureType = type;
    }
}
