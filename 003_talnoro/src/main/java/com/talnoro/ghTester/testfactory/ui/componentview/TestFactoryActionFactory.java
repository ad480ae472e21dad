/*
 * Builds the actions and menu items that the test factory component tree shows, looked up by
 * string key. A static initializer fills a shared map from each key constant to a Generator
 * lambda, and each lambda builds a new action for a given ComponentTree when it is called.
 * createAction and createMenuItem first ask the superclass and use the map only when the
 * superclass returns null. The PERFORMANCE_NEW entry is registered only when the product licence
 * reports performance tests. getInstance lazily creates one shared factory instance.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IActions;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MEPType.Action;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.ui.ActionFactory;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.Generator;
import com.talnoro.ghTester.component.ui.actions.NewDatabaseStubAction;
import com.talnoro.ghTester.component.ui.actions.NewNodeAction;
import com.talnoro.ghTester.component.ui.actions.TestFactoryLinkWithEditorAction;
import com.talnoro.ghTester.datasource.database.DatabaseDataSourceDefinition;
import com.talnoro.ghTester.datasource.excel.ExcelDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.datasource.filesystem.DirectoryDataSourceDefinition;
import com.talnoro.ghTester.design.ui.componentview.actions.ContractTestFromMEPAction;
import com.talnoro.ghTester.design.ui.componentview.actions.ContractTestsFromMEPAction;
import com.talnoro.ghTester.design.ui.componentview.actions.ImportAction;
import com.talnoro.ghTester.design.ui.componentview.actions.MessagesToolbarAction;
import com.talnoro.ghTester.design.ui.componentview.actions.StubsFromMEPAction;
import com.talnoro.ghTester.design.ui.componentview.actions.StubsToolbarAction;
import com.talnoro.ghTester.design.ui.componentview.actions.TestDataToolbarAction;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromMEPAction;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromTemplateAction;
import com.talnoro.ghTester.design.ui.componentview.actions.TestsFromMEPAction;
import com.talnoro.ghTester.design.ui.componentview.actions.TestsToolbarAction;
import com.talnoro.ghTester.design.ui.componentview.actions.testdata.EditTestDataWizardAction;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.TestTemplateDefinition;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.qualitymanagement.swing.QualityManagementAction;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.ComponentTreeRunnableIdProvider;
import com.talnoro.ghTester.testexecution.ui.actions.RunSelectedAction;
import com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive.ExportTestingArchiveAction;
import com.talnoro.ghTester.testfactory.ui.componentview.publish.StubPublishAction;
import com.talnoro.licence.Product;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;

import org.eclipse.core.runtime.IAdaptable;

public class TestFactoryActionFactory extends CommonActionFactory {

    /**
     * Callers should use these constants rather than literal strings, because some values differ
     * from their field names: TOOLBAR_TEST holds "TEST_TOOLBAR" and TOOLBAR_STUB holds
     * "STUB_TOOLBAR".
     */
    public static final String TEST_NEW = "TEST_NEW"; //$NON-NLS-1$
    public static final String TEST_FROM_TEMPLATE = "TEST_FROM_TEMPLATE"; //$NON-NLS-1$
    public static final String TEST_FROM_MEP_SINGLE = "TEST_FROM_MEP_SINGLE"; //$NON-NLS-1$
    public static final String TEST_FROM_MEP_MULTI = "TEST_FROM_MEP_MULTI"; //$NON-NLS-1$

    public static final String CONTRACT_TEST_NEW = "CONTRACT_TEST_NEW";  //$NON-NLS-1$
    public static final String CONTRACT_TEST_FROM_CONSUMER_MULTI = "CONTRACT_TEST_FROM_CONSUMER_MULTI";  //$NON-NLS-1$
    public static final String CONTRACT_TEST_FROM_CONSUMER_SINGLE = "CONTRACT_TEST_FROM_CONSUMER_SINGLE"; //$NON-NLS-1$

    public static final String TOOLBAR_TEST = "TEST_TOOLBAR"; //$NON-NLS-1$
    public static final String TOOLBAR_STUB = "STUB_TOOLBAR"; //$NON-NLS-1$
    public static final String EXTERNAL_QM_EXPORT = "EXTERNAL_QM_EXPORT"; //$NON-NLS-1$
    public static final String EXPORT_TESTING_ARCHIVE = "EXPORT_TESTING_ARCHIVE"; //$NON-NLS-1$

    public static final String STUB_NEW = "STUB_NEW"; //$NON-NLS-1$
    public static final String STUB_FOR_DATABASE = "STUB_FOR_DATABASE"; //$NON-NLS-1$
    public static final String STUB_FROM_MEP_SINGLE = "STUB_FROM_MEP_SINGLE"; //$NON-NLS-1$
    public static final String STUB_FROM_MEP_MULTI = "STUB_FROM_MEP_MULTI"; //$NON-NLS-1$

    public static final String TEMPLATE_NEW = "TEMPLATE_NEW"; //$NON-NLS-1$
    public static final String TEMPLATE_FROM_MEP_SINGLE = "TEMPLATE_FROM_MEP_SINGLE"; //$NON-NLS-1$

    public static final String PERFORMANCE_NEW = "PERFORMANCE_NEW"; //$NON-NLS-1$

    public static final String SUITE_NEW = "SUITE_NEW"; //$NON-NLS-1$

    public static final String TOOLBAR_MESSAGES = "MESSAGES_TOOLBAR"; //$NON-NLS-1$
    public static final String MESSAGE_NEW = "MESSAGE_NEW"; //$NON-NLS-1$
    public static final String PRODUCER_MESSAGE_NEW = "PRODUCER_MESSAGE_NEW";  //$NON-NLS-1$
    public static final String CONSUMER_MESSAGE_NEW = "CONSUMER_MESSAGE_NEW"; //$NON-NLS-1$

    public static final String TESTDATA_PERF_PROFILE_NEW = "TESTDATA_PERF_PROFILE_NEW"; //$NON-NLS-1$
    public static final String TESTDATA_DB_NEW = "TESTDATA_DB_NEW"; //$NON-NLS-1$
    public static final String TESTDATA_FS_NEW = "TESTDATA_FS_NEW"; //$NON-NLS-1$
    public static final String TESTDATA_SIMPLE_NEW = "TESTDATA_SIMPLE_NEW"; //$NON-NLS-1$
    public static final String TESTDATA_EXCEL_NEW = "TESTDATA_EXCEL_NEW"; //$NON-NLS-1$
    public static final String TOOLBAR_TESTDATA = "TESTDATA_TOOLBAR"; //$NON-NLS-1$

    public static final String RUN = "RUN"; //$NON-NLS-1$
    public static final String RUN_ELLIPSIS = "RUN_ELLIPSIS"; //$NON-NLS-1$
    public static final String RERUN_FAILURES_ELLIPSIS = "RERUN_FAILURES_ELLIPSIS"; //$NON-NLS-1$

    public static final String LINK_WITH_EDITOR = "LINK_WITH_EDITOR"; //$NON-NLS-1$

    public static final String IMPORT_STUB = "IMPORT_STUB"; //$NON-NLS-1$

    public static final String EDIT_TEST_DATA = "EDIT_TEST_DATA"; //$NON-NLS-1$

    public static final String STUB_PUBLISH = "STUB_PUBLISH"; //$NON-NLS-1$

    /**
     * Maps each key to the lambda that builds its action for a tree; it is filled once in the
     * static block and only read afterwards, by createAction and createMenuItem.
     */
    private static final Map<String, Generator> m_factories = new HashMap<>();
    /**
     * Null until the first getInstance call, which sets it.
     */
    private static TestFactoryActionFactory instance;

    static
    {
        // TEST_NEW and CONTRACT_TEST_NEW register identical lambdas, so both keys create a plain
        // "test_resource" node with the same label and name hint.
        m_factories.put(TEST_NEW, t -> new NewNodeAction(t, "test_resource", TestDefinition.NEW_ACTION_LABEL, TestDefinition.NEW_NAME_HINT)); //$NON-NLS-1$
        m_factories.put(CONTRACT_TEST_NEW, t -> new NewNodeAction(t, "test_resource", TestDefinition.NEW_ACTION_LABEL, TestDefinition.NEW_NAME_HINT)); //$NON-NLS-1$
        m_factories.put(STUB_NEW, t -> new NewNodeAction(t, "stub_resource", StubDefinition.NEW_ACTION_LABEL, StubDefinition.NEW_NAME_HINT)); //$NON-NLS-1$
        m_factories.put(STUB_FOR_DATABASE, NewDatabaseStubAction::new);
        m_factories.put(TEMPLATE_NEW, t -> new NewNodeAction(t, "test_template_resource", TestTemplateDefinition.NEW_ACTION_LABEL, TestTemplateDefinition.NEW_NAME_HINT)); //$NON-NLS-1$
        // When the licence has no performance tests this key is never added, so both create
        // methods return null for PERFORMANCE_NEW unless the superclass handles it.
        if (Product.getProduct().hasPerformanceTests()) {
            m_factories.put(PERFORMANCE_NEW, t -> new NewNodeAction(t, "performance_test_resource", PerformanceTestResource.NEW_ACTION_LABEL, PerformanceTestResource.NEW_NAME_HINT)); //$NON-NLS-1$
        }
        m_factories.put(SUITE_NEW, t -> new NewNodeAction(t, "test_suite_resource", TestSuiteResource.NEW_ACTION_LABEL, TestSuiteResource.NEW_NAME_HINT)); //$NON-NLS-1$

        // Uses PUBLISH's display name unless the selected node resolves to an operation
        // definition. In that case it scans every action of that operation's MEP type and keeps
        // the name of the last producer found. For example, with actions [consumer, producerA,
        // producerB] the label becomes producerB's display name; with no producer the PUBLISH
        // default stays.
        m_factories.put(PRODUCER_MESSAGE_NEW, t ->{
            String name = Action.PUBLISH.getDisplayName();
            MessagingOperationDefinition operationDefinition = ComponentTreeUtils.getOperationDefinition(ComponentTreeUtils.getSelectedNode(t), t.getApplicationModel());
            if(operationDefinition != null){
                MEPProperties mepProperties = operationDefinition.getProperties();
                MEPType mepType = mepProperties.getMEPType();
                for( int i = 0; i < mepType.size(); i++){
                    Action s = mepType.get( i );
                    if( s.isProducer()){
                        name = s.getDisplayName();
                    }
                }
            }

            return new NewProducerMessageAction(t, name);
        });

        // Mirrors the producer lambda: it starts from SUBSCRIBE's display name and replaces it
        // with the name of the last consumer action in the selected operation's MEP type, if there
        // is one.
        m_factories.put(CONSUMER_MESSAGE_NEW, t ->{
            String name = Action.SUBSCRIBE.getDisplayName();
            MessagingOperationDefinition operationDefinition = ComponentTreeUtils.getOperationDefinition(ComponentTreeUtils.getSelectedNode(t), t.getApplicationModel());
            if( operationDefinition != null ){
                MEPProperties mepProperties = operationDefinition.getProperties();
                MEPType mepType = mepProperties.getMEPType();


                for( int i = 0; i < mepType.size(); i++){
                    Action s = mepType.get( i );
                    if( s.isConsumer()){
                        name = s.getDisplayName();
                    }
                }

            }

            return new NewConsumerMessageAction(t, name);
        });

        m_factories.put(MESSAGE_NEW, t -> new NewNodeAction(t, "message_resource", GHMessageResource.NEW_ACTION_LABEL, GHMessageResource.NEW_NAME_HINT)); //$NON-NLS-1$

        // Reads the active workbench page's input each time the action is built, not at
        // registration. When that input is null, the workspace passed to QualityManagementAction
        // stays null. The result is wrapped in an IAction adapter so it fits the map's return
        // type.
        m_factories.put(EXTERNAL_QM_EXPORT, t -> {
            GHTesterWorkspace workspace = null;
            IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
            if (input != null) {
                workspace = input.getAdapter(GHTesterWorkspace.class);
            }
            return new AbstractActionIActionAdapter(new QualityManagementAction(t.getWorkbenchWindow(), workspace, t));
        });

        // The same tree is passed as both constructor arguments.
        m_factories.put(EXPORT_TESTING_ARCHIVE, t -> new ExportTestingArchiveAction(t, t));

        m_factories.put(TOOLBAR_STUB, StubsToolbarAction::new);
        m_factories.put(TESTDATA_PERF_PROFILE_NEW, t -> new NewNodeAction(t, "performance_profile_resource", GHMessages.TestFactoryActionFactory_newPerformanceProfile, //$NON-NLS-1$
                GHMessages.TestFactoryActionFactory_newPerformanceProfileNameHint));
        m_factories.put(TESTDATA_DB_NEW, t -> new NewNodeAction(t, "db_test_data", DatabaseDataSourceDefinition.NEW_ACTION_LABEL, DatabaseDataSourceDefinition.NEW_NAME_HINT)); //$NON-NLS-1$
        m_factories.put(TESTDATA_FS_NEW, t -> new NewNodeAction(t, "file_system_test_data", DirectoryDataSourceDefinition.NEW_ACTION_LABEL, DirectoryDataSourceDefinition.NEW_NAME_HINT)); //$NON-NLS-1$
        m_factories.put(TESTDATA_SIMPLE_NEW, t -> new NewNodeAction(t, "simple_test_data", FileDataSourceDefinition.NEW_ACTION_LABEL, FileDataSourceDefinition.NEW_NAME_HINT)); //$NON-NLS-1$
        m_factories.put(TESTDATA_EXCEL_NEW, t -> new NewNodeAction(t, "excel_test_data", ExcelDataSourceDefinition.NEW_ACTION_LABEL, ExcelDataSourceDefinition.NEW_NAME_HINT)); //$NON-NLS-1$

        m_factories.put(TOOLBAR_TEST, TestsToolbarAction::new);
        m_factories.put(TOOLBAR_TESTDATA, TestDataToolbarAction::new);
        m_factories.put(TOOLBAR_MESSAGES, MessagesToolbarAction::new);
        m_factories.put(LINK_WITH_EDITOR, TestFactoryLinkWithEditorAction::new);

        // The run actions are built from the tree's workbench page. RUN takes the runnable ids
        // from a provider built over this tree.
        m_factories.put(RUN, t -> new RunSelectedAction(t.getWorkBenchPage(), new ComponentTreeRunnableIdProvider(t)));
        m_factories.put(RUN_ELLIPSIS, t -> RunEllipsisAction.create(t.getWorkBenchPage(), t));
        m_factories.put(RERUN_FAILURES_ELLIPSIS, t -> ReRunFailuresEllipseAction.create(t.getWorkBenchPage(), t));

        m_factories.put(TEST_FROM_TEMPLATE, TestFromTemplateAction::new);
        // The single MEP lambdas share TestFromMEPAction and differ only in the resource type
        // created ("test_resource", "stub_resource", "test_template_resource") and the guide
        // accessible name set on the action.
        m_factories.put(TEST_FROM_MEP_SINGLE, t -> {TestFromMEPAction action = new TestFromMEPAction(t.getProject(), t, "test_resource"); action.setGuideAccessibleName("testfrommep"); return action;} ); //$NON-NLS-1$ //$NON-NLS-2$
        m_factories.put(STUB_FROM_MEP_SINGLE, t -> {TestFromMEPAction action = new TestFromMEPAction(t.getProject(), t, "stub_resource"); action.setGuideAccessibleName("stubfrommep"); return action;}); //$NON-NLS-1$ //$NON-NLS-2$
        m_factories.put(STUB_FROM_MEP_MULTI, t -> new StubsFromMEPAction(t.getProject(), t));

        // The contract variant uses the ContractTestFromMEPAction subclass, still creates
        // "test_resource" nodes, and gets its own guide accessible name.
        m_factories.put(CONTRACT_TEST_FROM_CONSUMER_SINGLE, t -> {
            TestFromMEPAction action = new ContractTestFromMEPAction(t.getProject(), t, "test_resource"); //$NON-NLS-1$
            action.setGuideAccessibleName("contracttestfrommep");
            return action;
        } );
        m_factories.put(CONTRACT_TEST_FROM_CONSUMER_MULTI, t -> new ContractTestsFromMEPAction(t.getProject(), t));

        m_factories.put(TEMPLATE_FROM_MEP_SINGLE, t -> {TestFromMEPAction action = new TestFromMEPAction(t.getProject(), t, "test_template_resource"); action.setGuideAccessibleName("templatefrommep"); return action;}); //$NON-NLS-1$ //$NON-NLS-2$
        m_factories.put(TEST_FROM_MEP_MULTI, t -> new TestsFromMEPAction(t.getProject(), t));

        m_factories.put(IMPORT_STUB, t -> new ImportAction(t.getProject(), t));

        // The frame, selection provider and project are read from the tree when the action is
        // built, so the wizard belongs to that tree's workbench window.
        m_factories.put(EDIT_TEST_DATA, t -> new EditTestDataWizardAction(t.getWorkBenchPage().getWorkbenchWindow().getFrame(), t.getSelectionProvider(), t.getProject()));

        m_factories.put(STUB_PUBLISH, StubPublishAction::new);
    }

    /**
     * Gets or creates the singleton instance for this factory
     */
    public static ActionFactory getInstance() {
        // The first call creates the factory and later calls return the same object. The declared
        // return type is the ActionFactory interface.
        if (instance == null) {
            instance = new TestFactoryActionFactory();
        }
        return instance;
    }

    @Override
    public IAction createAction(String key, ComponentTree tree) {
        // The superclass takes precedence: a key it recognises is never looked up in this map,
        // even if the map also holds it.
        IAction action = super.createAction(key, tree);

        if (action == null) {
            // Each call runs the lambda again, so every call returns a new action. A key that
            // neither the superclass nor the map knows yields null.
            if (m_factories.containsKey(key)) {
                action = m_factories.get(key).generateAction(tree);
            }
        }

        return action;
    }

    @Override
    public JMenuItem createMenuItem(String key, ComponentTree tree) {
        // Follows the same precedence as createAction: the superclass item is returned as is when
        // it is not null.
        JMenuItem item = super.createMenuItem(key, tree);
        if(item == null){
            if (m_factories.containsKey(key)) {
                item = new JMenuItem();
                // Builds a new empty JMenuItem and returns whatever IActions.adapt gives back
                // after binding it to a newly generated action.
                return IActions.adapt(item, m_factories.get(key).generateAction(tree));
            } else {
                // A key unknown to both the superclass and the map gives no menu item.
                return null;
            }
        }
        return item;
    }
}
