/*
 * Registers BPM container and process resources, their application-model, component-tree and
 * domain-model entries, and six test action templates as A3 extensions, but only when a system
 * property switches the feature on. getExtensions advertises the extension list, and getInstance
 * builds the factory object for one given ID. The string IDs in m_extensions and the branches in
 * getInstance must stay in step. The "bpm_container_resource" and "process_resource" keys tie the
 * model, tree and domain entries for each resource type together. startup registers console-event
 * deserialisers before delegating to the base startup.
 */
package com.talnoro.ghTester.bpm;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.bpm.action.CloseCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.ModifyTaskConsoleEvent;
import com.talnoro.ghTester.bpm.action.ProcessTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveCaseConsoleEvent;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveTaskConsoleEvent;
import com.talnoro.ghTester.bpm.action.StartCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.StartCaseConsoleEvent;
import com.talnoro.ghTester.bpm.action.TriggerEventActionDefinition;
import com.talnoro.ghTester.bpm.core.BPMContainerResource;
import com.talnoro.ghTester.bpm.core.BPMContainerResourceDescriptor;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.bpm.process.ProcessDefinition;
import com.talnoro.ghTester.bpm.process.ProcessEditableResourceDescriptor;
import com.talnoro.ghTester.component.extensions.ComponentTreeModelPlugin;
import com.talnoro.ghTester.component.ui.ComponentNodeType;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.gui.DefaultEditStrategy;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.tests.actions.extensions.TestActionTemplatePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BPMPlugin extends A3Plugin {

    /**
     * Read once from GHMessages when the plugin object is created, and returned unchanged by
     * getDescription.
     */
    private final String DESCRIPTION = GHMessages.BPMPlugin_ritBPMPlugin;

    /**
     * Fourteen registrations, each pairing a host extension point with a local ID. Every ID here
     * has a matching branch in getInstance, so a new entry needs a branch there too, or
     * getInstance returns null for it.
     */
    private final A3Extension[] m_extensions = {
            new A3Extension( EditableResourcePlugin.EXTENSION_POINT_ID, "bpm.resource" ),
            new A3Extension( ApplicationModelPlugin.EXTENSION_POINT_ID, "bpm.appmodel" ),
            new A3Extension( ComponentTreeModelPlugin.EXTENSION_POINT_ID, "bpm.comp"),
            new A3Extension( DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, "bpm.domain"),
            new A3Extension( TestActionTemplatePlugin.EXTENSION_POINT_ID, "action.case.close" ),
            new A3Extension( TestActionTemplatePlugin.EXTENSION_POINT_ID, "action.case.start" ),
            new A3Extension( TestActionTemplatePlugin.EXTENSION_POINT_ID, "action.case.retrieve" ),
            new A3Extension( TestActionTemplatePlugin.EXTENSION_POINT_ID, "action.workitem.process" ),
            new A3Extension( TestActionTemplatePlugin.EXTENSION_POINT_ID, "action.workitem.retrieve" ),
            new A3Extension( TestActionTemplatePlugin.EXTENSION_POINT_ID, "action.event.trigger" ),
            new A3Extension( ApplicationModelPlugin.EXTENSION_POINT_ID, "item.process" ),
            new A3Extension( ComponentTreeModelPlugin.EXTENSION_POINT_ID, "tree.process"),
            new A3Extension( DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, "logical.process"),
            new A3Extension( EditableResourcePlugin.EXTENSION_POINT_ID, "resource.process" )
    };

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        List<A3Extension> extensions = new ArrayList<A3Extension>();
        // The system property must equal "enabled" exactly and case-sensitively. When the property
        // is unset, getProperty returns null, equals yields false and the returned list is empty,
        // so no BPM extensions are offered. A new list is built on each call, so the array itself
        // is never handed out.
        if("enabled".equals(System.getProperty("com.ibm.rational.rit.action.BPM"))) {
            extensions.addAll( Arrays.asList(m_extensions ) );
        }
        return extensions;
    }

    @Override
    public Object getInstance( String extensionID ) {
        // A null ID returns null before any equals call is made. Any ID not matched below also
        // falls through to null at the end.
        if( extensionID == null ) {
            return null;
        }
        if( extensionID.equals( "bpm.resource" ) ) {
            // The container resource prototype is built with a null project and uses the
            // logical-view edit strategy. The process resource below uses a DefaultEditStrategy
            // with "design.perspective" instead.
            EditableResourcePlugin resourceFactory = new EditableResourcePlugin(
                    new BPMContainerResource( null ), new BPMContainerResourceDescriptor(),
                    "bpm", EditStrategy.LOGICAL_VIEW);

            return resourceFactory;
        }
        if( extensionID.equals("bpm.appmodel") ) {
            // Uses the same "bpm_container_resource" key as the bpm.domain and bpm.comp branches,
            // which keeps the three container entries on one resource type.
            return new ApplicationModelPlugin(
                    "bpm_container_resource",
                    ApplicationModelRoot.LOGICAL );
        }
        if( extensionID.equals("bpm.domain") ) {
            return new DomainModelLogicalItemPlugin(
                    "bpm_container_resource" );
        }
        // Each action template wraps a definition created with a null project. Such a definition
        // can still yield project-bound instances through create(project), as
        // CloseCaseActionDefinition shows.
        if( extensionID.equals( "action.case.close" ) ) {
            return new TestActionTemplatePlugin(new CloseCaseActionDefinition(null));
        }
        if( extensionID.equals( "action.case.start" ) ) {
            return new TestActionTemplatePlugin(new StartCaseActionDefinition(null));
        }
        if( extensionID.equals( "action.case.retrieve" ) ) {
            return new TestActionTemplatePlugin(new RetrieveCaseActionDefinition(null));
        }
        if( extensionID.equals( "action.workitem.process" ) ) {
            return new TestActionTemplatePlugin(new ProcessTaskActionDefinition(null));
        }
        if( extensionID.equals( "action.workitem.retrieve" ) ) {
            return new TestActionTemplatePlugin(new RetrieveTaskActionDefinition(null));
        }
        if( extensionID.equals( "action.event.trigger" ) ) {
            return new TestActionTemplatePlugin(new TriggerEventActionDefinition(null));
        }
        if( extensionID.equals("bpm.comp") ) {
            return new ComponentTreeModelPlugin("bpm_container_resource", ComponentNodeType.CompositeItem);
        }
        if( extensionID.equals("item.process") ) {
            // The process entries repeat the container pattern with the "process_resource" key.
            return new ApplicationModelPlugin(
                    "process_resource",
                    ApplicationModelRoot.LOGICAL );
        }
        if( extensionID.equals("tree.process") ) {
            return new ComponentTreeModelPlugin("process_resource", ComponentNodeType.CompositeItem );
        }
        if( extensionID.equals("logical.process") ) {
            return new DomainModelLogicalItemPlugin("process_resource");
        }
        if( extensionID.equals( "resource.process" ) ) {
            // ProcessDefinition is likewise a null-project prototype, paired with its descriptor
            // and the "prc" string.
            EditableResourcePlugin resourceFactory = new EditableResourcePlugin(
                    new ProcessDefinition( null ), new ProcessEditableResourceDescriptor(),
                    "prc", new DefaultEditStrategy("design.perspective",null));

            return resourceFactory;
        }
        return null;
    }


    @Override
    public void startup() throws Exception {
        // register deserialisers for the console events this plugin produces
        ConsoleEventFactory.registerDeserialiser("startCase", StartCaseConsoleEvent.SC_MESSAGE_DESERIALISER);
        ConsoleEventFactory.registerDeserialiser("retrieveCase", RetrieveCaseConsoleEvent.RC_MESSAGE_DESERIALISER);
        ConsoleEventFactory.registerDeserialiser("retrieveTask", RetrieveTaskConsoleEvent.RT_MESSAGE_DESERIALISER);
        ConsoleEventFactory.registerDeserialiser("modifyTask", ModifyTaskConsoleEvent.MT_MESSAGE_DESERIALISER);

        // Registration runs before the base startup, so the deserialisers are in place before the
        // inherited startup work begins. An exception from either step propagates to the caller.
        super.startup();
    }


}
