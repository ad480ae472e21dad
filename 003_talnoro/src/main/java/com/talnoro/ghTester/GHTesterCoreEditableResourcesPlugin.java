/*
 * Declares the set of editable resource extensions this plugin contributes and builds the object
 * behind each one on request. getExtensions joins two fixed arrays of extension ids into one list;
 * every id is bound to EditableResourcePlugin.EXTENSION_POINT_ID. getInstance maps an id string to
 * a newly constructed EditableResourcePlugin that pairs a resource object created with a null
 * argument, one or two descriptors, a short code string or null, and in many branches an edit
 * strategy. Every id in the two arrays has a matching branch in getInstance. getInstance matches
 * ids by string alone, so it works whether or not getExtensions has been called first.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.architectureschool.model.FileAccessEditableResource;
import com.talnoro.ghTester.architectureschool.model.FileAccessEditableResourceDescriptor;
import com.talnoro.ghTester.architectureschool.model.HostMachineEditableResource;
import com.talnoro.ghTester.architectureschool.model.HostMachineEditableResourceDescriptor;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditableResourceDescriptor;
import com.talnoro.ghTester.architectureschool.model.ServiceComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.ServiceComponentEditableResourceDescriptor;
import com.talnoro.ghTester.architectureschool.model.SubNetEditableResource;
import com.talnoro.ghTester.architectureschool.model.SubNetEditableResourceDescriptor;
import com.talnoro.ghTester.cluster.ClusterEditableResource;
import com.talnoro.ghTester.cluster.ClusterEditableResourceDescriptor;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.MessagingOperationEditableResourceDescriptor;
import com.talnoro.ghTester.datasource.database.DBTestDataSetEditableResourceDescriptor;
import com.talnoro.ghTester.datasource.database.DatabaseDataSourceDefinition;
import com.talnoro.ghTester.datasource.excel.ExcelDataSourceDefinition;
import com.talnoro.ghTester.datasource.excel.ExcelDataSourceEditableResourceDescriptor;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.testData.simple.SimpleDataSourceEditableResourceDescriptor;
import com.talnoro.ghTester.datasource.filesystem.DirectoryDataSourceDefinition;
import com.talnoro.ghTester.datasource.filesystem.FileSystemTestDataEditableResourceDescriptor;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResourceTypeDescriptor;
import com.talnoro.ghTester.filemonitor.config.LogFileEditableResourceDescriptor;
import com.talnoro.ghTester.filemonitor.config.LogFileResource;
import com.talnoro.ghTester.filemonitor.config.MonitorLogFileDefinition;
import com.talnoro.ghTester.filemonitor.config.WatchLogFileDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionTypeDescriptor;
import com.talnoro.ghTester.gui.CustomGroupingEditableResourceDescriptor;
import com.talnoro.ghTester.gui.CustomGroupingResource;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolEditableResourceDescriptor;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolLogicalEditableResourceDescriptor;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.DatabaseStubResourceDescriptor;
import com.talnoro.ghTester.gui.DefaultEditStrategy;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.gui.EnvironmentTaskDefinition;
import com.talnoro.ghTester.gui.EnvironmentTaskEditableResourceDescriptor;
import com.talnoro.ghTester.gui.EnvironmentTasksGroupingEditableResourceDescriptor;
import com.talnoro.ghTester.gui.EnvironmentTasksGroupingResource;
import com.talnoro.ghTester.gui.FolderResource;
import com.talnoro.ghTester.gui.GHMessageEditableResourceDescriptor;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.GroupingEditableResourceDescriptor;
import com.talnoro.ghTester.gui.LogicalGroupingEditableResourceDescriptor;
import com.talnoro.ghTester.gui.LogicalGroupingResource;
import com.talnoro.ghTester.gui.PerformanceTestEditableResourceDescriptor;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.PhysicalGroupingEditableResourceDescriptors;
import com.talnoro.ghTester.gui.PhysicalGroupingResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubEditableResourceDescriptor;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestEditableResourceDescriptor;
import com.talnoro.ghTester.gui.TestSuiteEditableResourceDescriptor;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.TestTemplateDefinition;
import com.talnoro.ghTester.gui.TestTemplateEditableResourceDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.agent.AgentDefinition;
import com.talnoro.ghTester.performance.agent.AgentEditableResourceDescriptor;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.probe.model.ProbeResourceEditableResourceDescriptor;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResourceDescriptor;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerEditableResourceDescriptor;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerResource;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfileEditableResourceDescriptor;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfileResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* This provides the core plugin for editable resources
*
*/
public class GHTesterCoreEditableResourcesPlugin extends A3Plugin {

    /**
     * Text returned by getDescription; it is read from GHMessages once, when each plugin instance
     * initialises its fields.
     */
    private final String DESCRIPTION = GHMessages.GHTesterCoreEditableResourcesPlugin_ritCoreResource; 
    
    /**
     * Twenty-eight extension ids, all bound to the same extension point. An id added here without
     * a matching branch in getInstance makes getInstance return null for that id. Ids are compared
     * with case-sensitive equals, so the spelling here and in the branch must match exactly.
     */
    private final A3Extension[] coreExtensions = new  A3Extension[] { 
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.custom"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.database"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.environment"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.ghmessage"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.grouping"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.infrastructure"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.logical"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.operation"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.physical"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.logfile"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "monitor.logfile"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "watch.logfile"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.service"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.stub"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.dbtestdata"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.fstestdata"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.simpletestdata"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.exceltestdata"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.test"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.testsuite"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.trigger"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.adhocmonitor"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.host"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.subnet"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.databasestub"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.environmenttask"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.environmenttasksgroup"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.fileaccess")
    };
    
    /**
     * Six further ids held apart from the first array; getExtensions appends them after it, so
     * they always come last in the returned list.
     */
    private final A3Extension[] proExtensions = new A3Extension[] {
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.cluster"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.agent"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.probe"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.performance"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.performanceprofile"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.testtemplate")
    };
    
    /**
     * Returns 34 extensions: the 28 from coreExtensions, in array order, followed by the 6 from
     * proExtensions.
     */
    @Override
    public Iterable<A3Extension> getExtensions() {
        // Copies into a new ArrayList instead of returning Arrays.asList directly, because that
        // view is fixed-size and the addAll below would throw UnsupportedOperationException on it.
        // The copy also means that changes callers make to the returned list do not write through
        // to the array.
        List<A3Extension> result = new ArrayList<>(Arrays.asList(coreExtensions));

        // Appending after the copy keeps the order fixed; for example, the first element is
        // resource.custom and the last is resource.testtemplate.
        result.addAll(Arrays.asList(proExtensions));

        return result;
    }

    /**
     * Builds new objects on every call and caches nothing, so two calls with the same id give two
     * distinct instances. Returns null for a null id and for any id not handled below. Most
     * branches pass a short code string after the descriptor or descriptors; the logfile,
     * monitor.logfile and watch.logfile branches pass null in that position instead.
     */
    @Override
    public Object getInstance( String extensionId ) {
        // This check comes first so that none of the equals calls below is made on a null
        // reference.
        if( extensionId == null ) {
            return null;
        }
        else if( extensionId.equals( "resource.cluster" ) ) {
            // Passes the constant EditStrategy.PHYSICAL_VIEW as the fourth argument; the agent
            // branch below does the same. The infrastructure, operation and service branches use
            // EditStrategy.LOGICAL_VIEW instead.
            return new EditableResourcePlugin(new ClusterEditableResource(null), new ClusterEditableResourceDescriptor(), "clu", EditStrategy.PHYSICAL_VIEW);
        }
        else if (extensionId.equals("resource.agent")) {
            // Same four-argument form and physical-view constant as the cluster branch just above.
            return new EditableResourcePlugin(new AgentDefinition(null), new AgentEditableResourceDescriptor(), "agt", EditStrategy.PHYSICAL_VIEW);                
        }
        else if( extensionId.equals( "resource.probe" ) ) {
            // Passes no edit strategy, unlike the two branches above. The custom, environment,
            // grouping, logical, physical and environmenttasksgroup branches also use this
            // three-argument form.
            return new EditableResourcePlugin(new ProbeResource(null), new ProbeResourceEditableResourceDescriptor(), "prb");
        }
        else if (extensionId.equals("resource.custom")) {
            // The value returned is the result of the chained addLegacyTypeName call on the new
            // plugin, which is given an extra type name string. The service branch chains the same
            // call with its own string.
            return new EditableResourcePlugin(new CustomGroupingResource(null), new CustomGroupingEditableResourceDescriptor(), "cgp").addLegacyTypeName("com.talnoro.ghTester.gui.customgrouping");
        }
        else if (extensionId.equals("resource.database")) {
            // The only branch that passes two descriptors; both come before the code string, and
            // no edit strategy is given.
            return new EditableResourcePlugin(new DatabaseConnectionPoolResource(null), new DatabaseConnectionPoolEditableResourceDescriptor(), new DatabaseConnectionPoolLogicalEditableResourceDescriptor(), "dbp");
        }
        else if (extensionId.equals("resource.environment")) {
            return new EditableResourcePlugin(new EnvironmentEditableResource(null), new EnvironmentEditableResourceTypeDescriptor(), "ghe");
        }
        else if (extensionId.equals("resource.ghmessage")) {
            // DefaultEditStrategy takes two string identifiers. This exact pair is repeated in
            // many branches below, and each branch builds its own DefaultEditStrategy instance.
            // Changing these identifiers therefore means editing every branch that uses the pair.
            return new EditableResourcePlugin(new GHMessageResource(null), new GHMessageEditableResourceDescriptor(), "ghm", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.trigger")) {
            // The trigger and adhocmonitor branches share the same first identifier and differ
            // only in the second.
            return new EditableResourcePlugin(new TriggerResource(null), new TriggerEditableResourceDescriptor(), "ght", new DefaultEditStrategy("_com.talnoro.ghTester.recordingstudio", "_com.talnoro.ghTester.recordingstudio.triggerconfigview"));
        }
        else if (extensionId.equals("resource.adhocmonitor")) {
            return new EditableResourcePlugin(new AdhocMonitorResource(null), new AdhocMonitorResourceDescriptor(), "ahm", new DefaultEditStrategy("_com.talnoro.ghTester.recordingstudio", "_com.talnoro.ghTester.recordingstudio.monitorconfigview"));
        }
        else if (extensionId.equals("resource.grouping")) {
            // The resource type here is FolderResource, paired with
            // GroupingEditableResourceDescriptor, and no edit strategy is given.
            return new EditableResourcePlugin(new FolderResource(null), new GroupingEditableResourceDescriptor(), "ggp");
        }
        else if (extensionId.equals("resource.infrastructure")) {
            // Logical-view strategy constant, shared with the operation and service branches.
            return new EditableResourcePlugin(new InfrastructureComponentDefinition(null), new InfrastructureComponentEditableResourceDescriptor(), "icm", EditStrategy.LOGICAL_VIEW);    
        }
        else if (extensionId.equals("resource.logical")) {
            return new EditableResourcePlugin(new LogicalGroupingResource(null), new LogicalGroupingEditableResourceDescriptor(), "lgp");
        }
        else if (extensionId.equals("resource.operation")) {
            return new EditableResourcePlugin(new MessagingOperationDefinition(null), new MessagingOperationEditableResourceDescriptor(), "opr", EditStrategy.LOGICAL_VIEW);
        }            
        else if (extensionId.equals("resource.performance")) {
            return new EditableResourcePlugin(new PerformanceTestResource(null), new PerformanceTestEditableResourceDescriptor(), "ptr", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }            
        else if (extensionId.equals("resource.physical")) {
            return new EditableResourcePlugin(new PhysicalGroupingResource(null), new PhysicalGroupingEditableResourceDescriptors(), "pgp");
        }            
        else if (extensionId.equals("resource.logfile")) {
            // The code string is null here and in the two branches that follow.
            return new EditableResourcePlugin(new LogFileResource(null), new LogFileEditableResourceDescriptor(), null);
        }            
        else if (extensionId.equals("monitor.logfile")) {
            // The same definition object is passed both as the plugin's resource and into
            // ActionDefinitionTypeDescriptor, so the descriptor is built around that exact
            // instance rather than a second one. The watch.logfile branch below follows the same
            // pattern.
            MonitorLogFileDefinition factory = new MonitorLogFileDefinition(null);
            return new EditableResourcePlugin(factory, new ActionDefinitionTypeDescriptor(factory), null);
        }            
        else if (extensionId.equals("watch.logfile")) {
            WatchLogFileDefinition factory = new WatchLogFileDefinition(null);
            return new EditableResourcePlugin(factory, new ActionDefinitionTypeDescriptor(factory), null);
        }            
        else if (extensionId.equals("resource.service")) {
            // Combines the logical-view strategy with a chained addLegacyTypeName call, so the
            // value returned is whatever that call returns.
            return new EditableResourcePlugin(new ServiceComponentDefinition(null), new ServiceComponentEditableResourceDescriptor(), "scm", EditStrategy.LOGICAL_VIEW).addLegacyTypeName("bpm_container_resource");
        }
        else if (extensionId.equals("resource.stub")) {
            // The stub, performance, performanceprofile, dbtestdata, fstestdata, simpletestdata,
            // exceltestdata, test, testtemplate, testsuite and databasestub branches all use the
            // same strategy identifier pair as ghmessage.
            return new EditableResourcePlugin(new StubDefinition(null), new StubEditableResourceDescriptor(), "stb", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }            
        else if (extensionId.equals("resource.performanceprofile")) {
            return new EditableResourcePlugin(new PerformanceProfileResource(null), new PerformanceProfileEditableResourceDescriptor(), "ppr", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.dbtestdata")) {
            // The four test data branches differ only in their definition class, descriptor and
            // code string; all four share the same strategy pair.
            return new EditableResourcePlugin(new DatabaseDataSourceDefinition(null), new DBTestDataSetEditableResourceDescriptor(), "dbt", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.fstestdata")) {
            return new EditableResourcePlugin(new DirectoryDataSourceDefinition(null), new FileSystemTestDataEditableResourceDescriptor(), "fst", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.simpletestdata")) {
            return new EditableResourcePlugin(new FileDataSourceDefinition(null), new SimpleDataSourceEditableResourceDescriptor(), "sit", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.exceltestdata")) {
            return new EditableResourcePlugin(new ExcelDataSourceDefinition(null), new ExcelDataSourceEditableResourceDescriptor(), "ext", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.test")) {
            return new EditableResourcePlugin(new TestDefinition(null), new TestEditableResourceDescriptor(), "tsq", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.testtemplate")) {
            return new EditableResourcePlugin(new TestTemplateDefinition(null), new TestTemplateEditableResourceDescriptor(), "ttp", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.testsuite")) {
            return new EditableResourcePlugin(new TestSuiteResource(null), new TestSuiteEditableResourceDescriptor(), "gts", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.host")) {
            // The host, subnet and fileaccess branches share this identifier pair. The
            // environmenttask branch uses the same first identifier with a different second one.
            return new EditableResourcePlugin(new HostMachineEditableResource(null), new HostMachineEditableResourceDescriptor(), "hst", new DefaultEditStrategy("architectureschool.perspective", "com.talnoro.ghcTester.architectureschool.ui.PhysicalView"));
        }
        else if (extensionId.equals("resource.subnet")) {
            return new EditableResourcePlugin(new SubNetEditableResource(null), new SubNetEditableResourceDescriptor(), "snt", new DefaultEditStrategy("architectureschool.perspective", "com.talnoro.ghcTester.architectureschool.ui.PhysicalView"));
        }
        else if (extensionId.equals("resource.databasestub")) {
            return new EditableResourcePlugin(new DatabaseStubResource(null), new DatabaseStubResourceDescriptor(), "dbs", new DefaultEditStrategy("design.perspective", "com.talnoro.ghTester.design.componentview"));
        }
        else if (extensionId.equals("resource.environmenttask")) {
            // The second identifier here is a bare string, unlike the dotted identifiers used in
            // the other branches.
            return new EditableResourcePlugin(new EnvironmentTaskDefinition(null), new EnvironmentTaskEditableResourceDescriptor(), "etk", new DefaultEditStrategy("architectureschool.perspective", "environment_tasks_view"));
        }
        else if (extensionId.equals("resource.environmenttasksgroup")) {
            // Three-argument form with no edit strategy, unlike the environmenttask branch just
            // above.
            return new EditableResourcePlugin(new EnvironmentTasksGroupingResource( null ), new EnvironmentTasksGroupingEditableResourceDescriptor(), "etg");
        }
        else if(extensionId.equals("resource.fileaccess")) {
            return new EditableResourcePlugin(new FileAccessEditableResource(null), new FileAccessEditableResourceDescriptor(), "fac", new DefaultEditStrategy("architectureschool.perspective", "com.talnoro.ghcTester.architectureschool.ui.PhysicalView"));
        }
        // Reached when no branch matches. For example, a differently cased id such as
        // "Resource.Test" is rejected by equals and ends up here.
        return null;
    }

    @Override
    public String getDescription(){
        // Returns the same string read into DESCRIPTION on every call.
        return DESCRIPTION;
    }
    
}
