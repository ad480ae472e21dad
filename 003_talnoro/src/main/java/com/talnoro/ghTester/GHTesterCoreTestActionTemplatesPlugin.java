/*
 * Registers a fixed set of test action templates and related identity, DTCN and LTPA resources as
 * plugin extensions, and builds each one on request. Two arrays pair an extension point id with a
 * string key. getExtensions assembles the list that is returned from them, dropping or adding
 * entries by a product check, a beta flag and a system property. getInstance takes one of those
 * keys and returns a new object for it: mostly a TestActionTemplatePlugin wrapping a fresh action
 * definition, otherwise a schema source, a key template, or editable resource, application model,
 * domain model or network model plugins. The key strings are the only link between the two
 * methods, so a key added to an array without a matching branch in getInstance yields null there.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.dtcn.DTCNEditableResource;
import com.talnoro.ghTester.dtcn.DTCNEditableResourceDescriptor;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationActionDefinition;
import com.talnoro.ghTester.filemonitor.config.WatchLogFileDefinition;
import com.talnoro.ghTester.gui.ActionGroupDefinition;
import com.talnoro.ghTester.gui.ActionTreeDefinition;
import com.talnoro.ghTester.gui.AssertTrueActionDefinition;
import com.talnoro.ghTester.gui.CommentActionDefinition;
import com.talnoro.ghTester.gui.CreateSessionActionDefinition;
import com.talnoro.ghTester.gui.DecisionActionDefinition;
import com.talnoro.ghTester.gui.DecisionPathDefinition;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.gui.ExecuteResourceDefinition;
import com.talnoro.ghTester.gui.FailActionDefinition;
import com.talnoro.ghTester.gui.FailurePathDefinition;
import com.talnoro.ghTester.gui.FailurePathRootDefinition;
import com.talnoro.ghTester.gui.FunctionDefinition;
import com.talnoro.ghTester.gui.InitDefinition;
import com.talnoro.ghTester.gui.IterateActionDefinition;
import com.talnoro.ghTester.gui.IterateDataActionDefinition;
import com.talnoro.ghTester.gui.IterateWhileActionDefinition;
import com.talnoro.ghTester.gui.LoggingActionDefinition;
import com.talnoro.ghTester.gui.MapperActionDefinition;
import com.talnoro.ghTester.gui.MapperActionFailurePathDefinition;
import com.talnoro.ghTester.gui.PassActionDefinition;
import com.talnoro.ghTester.gui.PassPathDefinition;
import com.talnoro.ghTester.gui.PassPathRootDefinition;
import com.talnoro.ghTester.gui.PlaceholderActionDefinition;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionDefinition;
import com.talnoro.ghTester.gui.ReceiveRequestActionDefinition;
import com.talnoro.ghTester.gui.RunCommandActionDefinition;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.SendRequestActionDefinition;
import com.talnoro.ghTester.gui.SleepActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.SubscriberFailurePathDefinition;
import com.talnoro.ghTester.gui.TearDownDefinition;
import com.talnoro.ghTester.gui.TestDataFetchDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestDataLookupPathDefinition;
import com.talnoro.ghTester.gui.UnsubscribeActionDefinition;
import com.talnoro.ghTester.gui.UserInteractionActionDefinition;
import com.talnoro.ghTester.gui.actions.logmeasurement.LogMeasurementActionDefinition;
import com.talnoro.ghTester.identity.IdentityEditableResource;
import com.talnoro.ghTester.identity.IdentityEditableResourceDescriptor;
import com.talnoro.ghTester.identity.IdentityStoreEditableResource;
import com.talnoro.ghTester.identity.IdentityStoreEditableResourceDescriptor;
import com.talnoro.ghTester.identity.IdentityStoreEditableResourceLogicalDescriptor;
import com.talnoro.ghTester.identity.LTPAEndpointEditableResource;
import com.talnoro.ghTester.identity.LTPAEndpointEditableResourceDescriptor;
import com.talnoro.ghTester.identity.LTPAEndpointEditableResourceLogicalDescriptor;
import com.talnoro.ghTester.identity.LTPAPhysicalHostTranslator;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.PassThroughActionDefinition;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLCommandActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLQueryActionDefinition;
import com.talnoro.ghTester.resources.timing.BeginTimedSectionActionDefinition;
import com.talnoro.ghTester.resources.timing.EndTimedSectionActionDefinition;
import com.talnoro.ghTester.runtime.actions.RunCommandSchemaSource;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.DefaultCaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.EventSwitchActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.tests.actions.extensions.TestActionTemplatePlugin;
import com.talnoro.identity.IdentityTemplate;
import com.talnoro.licence.ApplicationFeatures;
import com.talnoro.licence.Product;
import com.talnoro.schema.SchemaSource;
import com.talnoro.ssl.gui.KeyIdTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no mutable state, only the two arrays and the description set at construction, so
 * concurrent calls to its methods share nothing but those read-only fields and the A3Extension
 * objects inside the arrays.
 */
public class GHTesterCoreTestActionTemplatesPlugin extends A3Plugin {
    /**
     * An instance field despite its constant-style name. It is read from GHMessages once, when the
     * plugin object is constructed, and getDescription hands back that same string on every call.
     */
    private final String DESCRIPTION = GHMessages.GHTesterCoreTestActionTemplatesPlugin_ritCoreTestAction;
    /**
     * 56 entries. Most target the TestActionTemplatePlugin point. The exceptions are the
     * RunCommand schema under SchemaSource, the key template under IdentityTemplate, and three
     * resource/item/physical triples for the identity store, identity and dtcn keys. getExtensions
     * filters the dtcn triple by its "id.dtcn" prefix, so those keys must keep that prefix and no
     * other key here may start with it.
     */
    private final A3Extension [] coreExtensions = new A3Extension[]{
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "PassActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "PassPathActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "PassPathRootActionDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "FailActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "FailPathActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "FailPathRootActionDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "LoggingActionDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "ActionTreeDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "InitDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "TearDownDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "DecisionActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "DecisionPathDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "TestDataLookupDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "TestDataFetchDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "TestDataLookupPathDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "IterateActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "IterateWhileDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "RepeatActionDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "FailurePathDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "PassPathDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "ExecuteResourceDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "RunCommandActionDefinition"),
                    new A3Extension(SchemaSource.EXTENSION_POINT_ID, "schema.RunCommandActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "SleepActionDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "PublishActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "SubscribeActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "SubscriberFailurePathDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "SendRequestActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "ReceiveReplyActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "SendReplyActionDefintion"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "ReceiveRequestActionDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "FunctionDefinition"),
                    
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "SQLQueryActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "SQLCommandActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "StoredProcedureActionDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "AssertTrueActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "PlaceholderActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "MapperActionFailurePathDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "UnsubscribeActionDefinition"),
                    
                   
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "EventSwitchAction"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "SwitchAction"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "DefaultCaseAction"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "MutableCaseAction"),
                    
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "CommentAction"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "CreateSessionAction"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "PassThroughActionDefinition"),
                    
                    new A3Extension(IdentityTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.http.ssl.KeyIdTemplate"),
                    new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "id.store.resource"),
                    new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "id.store.item"),
                    new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "id.store.physical"),
                    
                    new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "id.id.resource"),
                    new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "id.id.item"),
                    new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "id.id.physical"),
                    

                    new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "id.dtcn.resource"),
                    new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "id.dtcn.item"),
                    new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "id.dtcn.physical")
    
    };
    
    
    /**
     * 10 entries, appended after the core entries in every case. The first six are action
     * templates; the last four are the LTPA group: an editable resource, an application model
     * item, a physical domain item and a network model entry.
     */
    private final A3Extension [] proExtensions  = new A3Extension[]{
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "LogMeasurementActionDefinition"),
                    
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "BeginTimedSectionActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "EndTimedSectionActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "ActionGroupDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "UserInteractionActionDefinition"),
                    new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "MapperActionDefinition"),
                    new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "ltpa.store.resource"),
                    new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "ltpa.store.item"),
                    new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "ltpa.store.physical"),
                    new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "ltpa.network")

    };
    
    
    @Override
    public Iterable<A3Extension> getExtensions() {
        // The list starts empty and is filled in a fixed order, which the returned list keeps:
        // core entries, pro entries, then the optional beta entry, then the optional network
        // virtualisation entry. A new list is built on every call, but it holds references to the
        // same A3Extension objects from the arrays each time.
        List<A3Extension> list = new ArrayList<>();
        

        // Product.getProduct() is asked on every call, so the filtering follows the product
        // reported at that moment rather than one captured at construction.
        if ( Product.getProduct().isHCL() ) {
            // HCL users should not have dtcn resources
            for (A3Extension extension : coreExtensions) {
                // Prefix match on the unique identifier drops id.dtcn.resource, id.dtcn.item and
                // id.dtcn.physical, which are 3 of the 56 core entries, so 53 remain. Any later
                // key starting with "id.dtcn" would be dropped here too.
                if ( !extension.getUniqueIdentifier().startsWith("id.dtcn")) {
                    list.add(extension);
                }
            }
        } else {
            // Arrays.asList gives a fixed-size view of the array; addAll copies its references
            // into the growable ArrayList, so later adds to list do not touch the array.
            list.addAll(Arrays.asList(coreExtensions));    
        }
        
        // Pro entries are added whatever the product check, beta flag or property say; nothing in
        // this method gates them.
        list.addAll(Arrays.asList(proExtensions));
        
        
        // WatchLogFileActionDefinition appears in neither array and is listed only here.
        // getInstance still builds it for that key whether or not this flag is set.
        if (ApplicationFeatures.isBetaVersion()) {
            list.add(new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "WatchLogFileActionDefinition"));
        }
        
        // Calling equals on the literal keeps an unset property, where System.getProperty returns
        // null, from throwing; it simply gives false. The match is exact and case-sensitive, so
        // only the value "enabled" turns the entry on.
        if("enabled".equals(System.getProperty("com.ibm.rational.rit.action.NetworkVirtualization"))){
        	list.add(new A3Extension(TestActionTemplatePlugin.EXTENSION_POINT_ID, "NetworkVirtualisationActionDefinition"));
        }
        
        // Worked sizes: with the product check false, no beta and the property unset, 56 + 10 = 66
        // entries. With the product check true, beta on and the property "enabled", 53 + 10 + 1 +
        // 1 = 65.
        return list;
    }
    
    /**
     * Walks one if/else-if chain comparing the key with equals, returns a newly built object on
     * the first match, and returns null for a null or unknown key. It ignores the beta flag and
     * the system property; the dtcn keys are the only ones whose result depends on the product
     * check. Callers get a separate instance per call, even for the same key.
     */
    @Override
    public Object getInstance(String extensionID) {
        if (extensionID == null) {
            return null;
        }
        
        
        // Each action branch builds its definition with a null constructor argument and wraps it
        // in a new TestActionTemplatePlugin. Keys must match the array strings exactly, spelling
        // included, as with "SendReplyActionDefintion" further down.
        if (extensionID.equals("PassActionDefinition")) {
            return new TestActionTemplatePlugin(new PassActionDefinition(null));
        } else if (extensionID.equals("PassPathActionDefinition")) {
            // The keys PassPathActionDefinition and PassPathDefinition both build a
            // PassPathDefinition, as separate instances per call.
            return new TestActionTemplatePlugin(new PassPathDefinition(null));
        } else if (extensionID.equals("PassPathRootActionDefinition")) {
            return new TestActionTemplatePlugin(new PassPathRootDefinition(null));            
        } else if (extensionID.equals("FailActionDefinition")) {
            return new TestActionTemplatePlugin(new FailActionDefinition(null));                    
        } else if (extensionID.equals("FailPathActionDefinition")) {
            // Likewise FailPathActionDefinition and FailurePathDefinition both build a
            // FailurePathDefinition.
            return new TestActionTemplatePlugin(new FailurePathDefinition(null));                    
        } else if (extensionID.equals("FailPathRootActionDefinition")) {
            return new TestActionTemplatePlugin(new FailurePathRootDefinition(null));        
            
        } else if (extensionID.equals("LoggingActionDefinition")) {
            return new TestActionTemplatePlugin(new LoggingActionDefinition(null));
        } else if (extensionID.equals("ActionGroupDefinition")) {
            return new TestActionTemplatePlugin(new ActionGroupDefinition(null));            
        } else if (extensionID.equals("ActionTreeDefinition")) {
            return new TestActionTemplatePlugin(new ActionTreeDefinition(null));            
        } else if (extensionID.equals("InitDefinition")) {
            return new TestActionTemplatePlugin(new InitDefinition(null));            
        } else if (extensionID.equals("TearDownDefinition")) {
            return new TestActionTemplatePlugin(new TearDownDefinition(null));            
        } else if (extensionID.equals("DecisionActionDefinition")) {
            return new TestActionTemplatePlugin(new DecisionActionDefinition(null));                    
        } else if (extensionID.equals("DecisionPathDefinition")) {
            return new TestActionTemplatePlugin(new DecisionPathDefinition(null));                    
            
        } else if (extensionID.equals("TestDataLookupDefinition")) {
            return new TestActionTemplatePlugin(new TestDataLookupDefinition(null));                    
        } else if (extensionID.equals("TestDataFetchDefinition")) {
            return new TestActionTemplatePlugin(new TestDataFetchDefinition(null));
        } else if (extensionID.equals("TestDataLookupPathDefinition")) {
            // Unlike the other definitions here, this one takes a second constructor argument,
            // passed as TRUE_PATH.
            return new TestActionTemplatePlugin(new TestDataLookupPathDefinition(null, DecisionPathDefinition.TRUE_PATH));                    
        } else if (extensionID.equals("IterateActionDefinition")) {
            // Key and class names do not line up here. The key IterateActionDefinition builds
            // IterateDataActionDefinition, RepeatActionDefinition builds IterateActionDefinition,
            // and IterateWhileDefinition builds IterateWhileActionDefinition. Go by the branch
            // bodies when changing any of them.
            return new TestActionTemplatePlugin(new IterateDataActionDefinition(null));
        } else if (extensionID.equals("RepeatActionDefinition")) {
            return new TestActionTemplatePlugin(new IterateActionDefinition(null));
        } else if (extensionID.equals("IterateWhileDefinition")) {
            return new TestActionTemplatePlugin(new IterateWhileActionDefinition(null));
           
        } else if (extensionID.equals("FailurePathDefinition")) {
            return new TestActionTemplatePlugin(new FailurePathDefinition(null));
        } else if (extensionID.equals("PassPathDefinition")) {
            return new TestActionTemplatePlugin(new PassPathDefinition(null));            
        } else if (extensionID.equals("ExecuteResourceDefinition")) {
            return new TestActionTemplatePlugin(new ExecuteResourceDefinition(null));            
            
        } else if (extensionID.equals("RunCommandActionDefinition")) {
            return new TestActionTemplatePlugin(new RunCommandActionDefinition(null));            
        } else if (extensionID.equals("schema.RunCommandActionDefinition")) {
            // Not wrapped in TestActionTemplatePlugin. This key is registered under
            // SchemaSource.EXTENSION_POINT_ID, so it returns the schema source object itself; each
            // branch's return type has to suit the extension point its key was listed under.
            return new RunCommandSchemaSource();
        } else if (extensionID.equals("SleepActionDefinition")) {
            return new TestActionTemplatePlugin(new SleepActionDefinition(null));            
            
        } else if (extensionID.equals("PublishActionDefinition")) {
            return new TestActionTemplatePlugin(new PublishActionDefinition(null));
        } else if (extensionID.equals("SubscribeActionDefinition")) {
            return new TestActionTemplatePlugin(new SubscribeActionDefinition(null));
        } else if (extensionID.equals("SubscriberFailurePathDefinition")) {
            return new TestActionTemplatePlugin(new SubscriberFailurePathDefinition(null));
        
        } else if (extensionID.equals("SendRequestActionDefinition")) {
            return new TestActionTemplatePlugin(new SendRequestActionDefinition(null));
        } else if (extensionID.equals("ReceiveReplyActionDefinition")) {
            return new TestActionTemplatePlugin(new ReceiveReplyActionDefinition(null));
        } else if (extensionID.equals("SendReplyActionDefintion")) {
            return new TestActionTemplatePlugin(new SendReplyActionDefintion(null));
        } else if (extensionID.equals("ReceiveRequestActionDefinition")) {
            return new TestActionTemplatePlugin(new ReceiveRequestActionDefinition(null));
        
        } else if (extensionID.equals("FunctionDefinition")) {
            return new TestActionTemplatePlugin(new FunctionDefinition(null));
        } else if (extensionID.equals("UserInteractionActionDefinition")) {
            return new TestActionTemplatePlugin(new UserInteractionActionDefinition(null));
            
            
        } else if (extensionID.equals("SQLQueryActionDefinition")) {
            return new TestActionTemplatePlugin(new SQLQueryActionDefinition(null));
        } else if (extensionID.equals("SQLCommandActionDefinition")) {
            return new TestActionTemplatePlugin(new SQLCommandActionDefinition(null));            
        } else if (extensionID.equals("StoredProcedureActionDefinition")) {
            return new TestActionTemplatePlugin(new StoredProcedureActionDefinition(null));            
            
            
        } else if (extensionID.equals("AssertTrueActionDefinition")) {
            return new TestActionTemplatePlugin(new AssertTrueActionDefinition(null));
        } else if (extensionID.equals("PlaceholderActionDefinition")) {
            return new TestActionTemplatePlugin(new PlaceholderActionDefinition(null));
        } else if (extensionID.equals("MapperActionDefinition")) {
            return new TestActionTemplatePlugin(new MapperActionDefinition(null));            
        } else if (extensionID.equals("MapperActionFailurePathDefinition")) {
            return new TestActionTemplatePlugin(new MapperActionFailurePathDefinition(null));
        } else if (extensionID.equals("UnsubscribeActionDefinition")) {
            return new TestActionTemplatePlugin(new UnsubscribeActionDefinition(null));            
        
        } else if (extensionID.equals("LogMeasurementActionDefinition")) {
            return new TestActionTemplatePlugin(new LogMeasurementActionDefinition(null));            
        
        } else if (extensionID.equals("BeginTimedSectionActionDefinition")) {
            return new TestActionTemplatePlugin(new BeginTimedSectionActionDefinition(null));            
        } else if (extensionID.equals("EndTimedSectionActionDefinition")) {
            return new TestActionTemplatePlugin(new EndTimedSectionActionDefinition(null));            

        } else if (extensionID.equals("EventSwitchAction")) {
            return new TestActionTemplatePlugin(new EventSwitchActionDefinition(null));
        } else if (extensionID.equals("SwitchAction")) {
            return new TestActionTemplatePlugin(new SwitchActionDefinition(null));
        } else if (extensionID.equals("DefaultCaseAction")) {
            return new TestActionTemplatePlugin(new DefaultCaseActionDefinition(null));
        } else if (extensionID.equals("MutableCaseAction")) {
            return new TestActionTemplatePlugin(new CaseActionDefinition(null));
            
        }  else if ( extensionID.equals("CommentAction")) {
            return new TestActionTemplatePlugin(new CommentActionDefinition(null));
        } else if ( extensionID.equals("WatchLogFileActionDefinition")) {
            return new TestActionTemplatePlugin(new WatchLogFileDefinition(null));
        } else if (extensionID.equals("CreateSessionAction")) {
            return new TestActionTemplatePlugin(new CreateSessionActionDefinition(null));
        } else if (extensionID.equals("PassThroughActionDefinition")) {
            return new TestActionTemplatePlugin(new PassThroughActionDefinition(null));
        } else if (extensionID.equals("com.talnoro.a3.http.ssl.KeyIdTemplate")) {
        	// A bare KeyIdTemplate for the IdentityTemplate point. The identity store branch below
        	// makes its own separate KeyIdTemplate.
        	return new KeyIdTemplate();
        } else if (extensionID.equals("id.store.resource")) {
            // Every call builds a new resource with its own new KeyIdTemplate. No instance is
            // shared between calls or with the "com.talnoro.a3.http.ssl.KeyIdTemplate" extension.
            IdentityStoreEditableResource identityStoreResource = new IdentityStoreEditableResource(null, new KeyIdTemplate());
            // Uses the constructor that takes both a descriptor and a logical descriptor plus the
            // short string "gis". The LTPA store branch uses the same four-argument form with
            // "gle", while the identity and dtcn branches pass a single descriptor, a short string
            // and EditStrategy.PHYSICAL_VIEW.
            return new EditableResourcePlugin(identityStoreResource , new IdentityStoreEditableResourceDescriptor(), new IdentityStoreEditableResourceLogicalDescriptor(),"gis");
        } else if (extensionID.equals("id.store.item")) {
            // The item and physical plugins for the identity store both use the type name
            // "identity_store_resource", with ApplicationModelRoot.PHYSICAL as the root. The
            // identity, dtcn and LTPA groups follow the same pattern with their own names.
            return new ApplicationModelPlugin("identity_store_resource", ApplicationModelRoot.PHYSICAL);
        } else if (extensionID.equals("id.store.physical")) {
            // createPhysicalOnly is a static factory, so no constructor is called here directly; a
            // new call is made for each request.
            return DomainModelPhysicalItemPlugin.createPhysicalOnly("identity_store_resource");


        } else if (extensionID.equals("id.id.resource")) {
            // Unlike the identity store, this resource takes no KeyIdTemplate and no logical
            // descriptor; it passes "gii" and EditStrategy.PHYSICAL_VIEW instead.
            return new EditableResourcePlugin(new IdentityEditableResource(null), new IdentityEditableResourceDescriptor(),"gii", EditStrategy.PHYSICAL_VIEW);
        } else if (extensionID.equals("id.id.item")) {
            return new ApplicationModelPlugin("identity_resource", ApplicationModelRoot.PHYSICAL);
        } else if (extensionID.equals("id.id.physical")) {
            return DomainModelPhysicalItemPlugin.createPhysicalOnly("identity_resource");
           
            
        } else if ( ! Product.getProduct().isHCL() ) {
            if (extensionID.equals("id.dtcn.resource")) { 
            // Same constructor shape as the identity resource, with "dtc" as the short string. A
            // fresh DTCNEditableResource is made on each call.
            return new EditableResourcePlugin(new DTCNEditableResource(null), new DTCNEditableResourceDescriptor(),"dtc", EditStrategy.PHYSICAL_VIEW);
            } else if (extensionID.equals("id.dtcn.item")) {
                return new ApplicationModelPlugin("dtcn_resource", ApplicationModelRoot.PHYSICAL);
            } else if (extensionID.equals("id.dtcn.physical")) {
                return DomainModelPhysicalItemPlugin.createPhysicalOnly("dtcn_resource");
            }
        }
        
        
        // These checks sit outside the chain so they are reached whichever way the product check
        // went, making the LTPA and network virtualisation keys resolve for every product.
        if (extensionID.equals("ltpa.store.resource")) {
            LTPAEndpointEditableResource identityStoreResource = new LTPAEndpointEditableResource(null);
            // The local is named identityStoreResource but holds the LTPA endpoint resource. It is
            // passed with its descriptor, logical descriptor and "gle", the same way the identity
            // store is built with "gis".
            return new EditableResourcePlugin(identityStoreResource , new LTPAEndpointEditableResourceDescriptor(), new LTPAEndpointEditableResourceLogicalDescriptor(),"gle");
        } else if (extensionID.equals("ltpa.store.item")) {
            return new ApplicationModelPlugin("ltpa_endpoint_resource", ApplicationModelRoot.PHYSICAL);
        } else if (extensionID.equals("ltpa.store.physical")) {
            return DomainModelPhysicalItemPlugin.createPhysicalOnly("ltpa_endpoint_resource");
        } else if(extensionID.equals("ltpa.network")){
            // The network model entry pairs the same "ltpa_endpoint_resource" type name used by
            // the LTPA item and physical plugins with a new LTPAPhysicalHostTranslator each call.
            return new NetworkModelPlugin( "ltpa_endpoint_resource", new LTPAPhysicalHostTranslator());
        } else if (extensionID.equals("NetworkVirtualisationActionDefinition")){
        	// Built for this key whenever asked; only getExtensions checks the system property
        	// before listing it.
        	return new TestActionTemplatePlugin(new NetworkVirtualisationActionDefinition( null ) );
		}

        // Reached for keys that no branch handles, and for the three dtcn keys when the product
        // check is true.
        return null;
    }

    /**
     * Returns the message text fetched into DESCRIPTION when this plugin instance was created,
     * without looking it up again.
     */
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
