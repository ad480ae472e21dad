/*
 * Holds a test suite as a publishable, governance-tracked resource made of a scenario model plus a
 * publish field, registry key, asset key and default WSDL schema ID. restoreResourceState reads
 * these from config and saveResourceState writes them back, and both handle this class's fields
 * before the superclass state. The model and the logging configuration are built lazily on first
 * access, so their getters never return null. The suite editor serves as the viewer, and
 * createContext gives the runtime a suite context bound to this resource's item.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.scenario.Scenario;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.ghTester.gui.scenario.TestSuiteEditor;
import com.talnoro.ghTester.gui.scenario.TestSuiteModel;
import com.talnoro.ghTester.logging.LoggingConfiguration;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.AbstractPublishableResource;
import com.talnoro.ghTester.resources.registry.GovernanceResource;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.ScenarioContext;
import com.talnoro.ghTester.runtime.SuiteContext;
import com.google.common.base.Predicate;

public class TestSuiteResource extends AbstractPublishableResource implements GovernanceResource {

    /** The type to use in the resource's config */
    public static final String TEMPLATE_TYPE = "test_suite_resource";

    public static final String NEW_ACTION_LABEL = GHMessages.TestSuiteResource_CreateTooltip;
    public static final String RENAME_ACTION_LABEL = GHMessages.TestSuiteResource_RenameTooltip;
    public static final String NEW_NAME_HINT = GHMessages.TestSuiteResource_NewNameHint;
    public static final String CHANGE_NAME_HINT = GHMessages.TestSuiteResource_ChangeNameHint;

    private LoggingConfiguration m_loggingConfiguration;

    /**
     * Matches suites whose root scenario is marked as pre-5.1; any other root user object, or a
     * Scenario without that mark, gives false. Because it goes through getModel, testing a suite
     * that has no model gives it a new default one.
     */
    public final static Predicate<TestSuiteResource> MATCH_PRE_V5_1_12_SUITES = new Predicate<TestSuiteResource>() {
        @Override
        public boolean apply(TestSuiteResource t) {
            ScenarioTreeNode root = t.getModel().getRoot();
            Object userObject = root.getUserObject();
            if (userObject instanceof Scenario && ((Scenario)userObject).isPreV51Scenario()) {
                return true;
            }
            return false;
        }
    };

    private TestSuiteModel m_model;
    private String m_publishFieldName = null;
    private String m_registryKey = null;
    private String m_assetKey = null;
    private String m_wsdlOperationSchemaID = null;

    private static final String CONFIG_PUBLISH_FIELD_NAME = "fieldName";
    private static final String WSDL_SCHEMA_ID = "wsdlSchema";

    public TestSuiteResource(Project project) {
        super(project);
    }

    public TestSuiteModel getModel() {
        // Lazy creation means a suite that was never restored from config still has a model to
        // edit and save.
        if (m_model == null){
            m_model = new TestSuiteModel(getProject());
        }
        return m_model;
    }

    public void setModel(TestSuiteModel model) {
        m_model = model;
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public EditableResource create(Project project) {
        return new TestSuiteResource(project);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {

        // Each absent key yields null, so a config that lacks a key clears the field rather than
        // keeping its earlier value.
        m_publishFieldName = config.getString(CONFIG_PUBLISH_FIELD_NAME, null);

        m_registryKey = config.getString("regKey", null);

        m_assetKey = config.getString("assetKey", null);

        m_wsdlOperationSchemaID = config.getString(WSDL_SCHEMA_ID, null);

        // The model is replaced only when a scenario child exists; otherwise the current or lazily
        // created model stays.
        Config modelConfig = config.getChild("scenario");
        if (modelConfig != null) {
            m_model = new TestSuiteModel(getProject(), modelConfig);
        }
        super.restoreResourceState(config, context);
    }

    @Override
    public void saveResourceState(Config config) {
        // The model is written as a new child config before the scalar keys, and every field is
        // written even when null, under the same keys that restore reads.
        Config modelConfig = config.createNew();
        getModel().saveState(modelConfig);
        config.addChild(modelConfig);

        config.set(CONFIG_PUBLISH_FIELD_NAME, m_publishFieldName);

        config.set("regKey", m_registryKey);

        config.set("assetKey", m_assetKey);

        config.set(WSDL_SCHEMA_ID, m_wsdlOperationSchemaID);

        super.saveResourceState(config);
    }

    @Override
    public ResourceViewer<TestSuiteResource> getResourceViewer() {
        return new TestSuiteEditor(this);
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    public String getPublishResultsField() {
        return m_publishFieldName;
    }

    public void setPublishResultsField(String fieldName) {
        m_publishFieldName = fieldName;
    }

    @Override
    public String getRegistryResourceKey() {
        return m_registryKey;
    }

    @Override
    public String getAssetKey() {
        return m_assetKey;
    }

    @Override
    public void setRegistryResourceKey(String key) {
        m_registryKey = key;
    }

    @Override
    public void setAssetKey(String key) {
        m_assetKey = key;
    }

    /**
     * Retrieves the default WSDL operation schema ID
     *
     * @return the default WSDL operation schema ID
     */
    public String getWSDLOperationSchemaID() {
        return m_wsdlOperationSchemaID;
    }

    /**
     * Sets the default WSDL operation schema ID
     *
     * @param wsdlSchemaID the default WSDL operation schema identifier
     */
    public void setWSDLOperationSchemaID(final String wsdlSchemaID) {
        m_wsdlOperationSchemaID = wsdlSchemaID;
    }

    @Override
    public LoggingConfiguration getLoggingConfiguration() {
        // The first call builds a configuration at NORMAL level; later changes live only on this
        // instance, since neither save nor restore here writes it.
        if (m_loggingConfiguration == null) {
            m_loggingConfiguration = new LoggingConfiguration();
            m_loggingConfiguration.setLoggingLevel(ConsoleWriter.Level.NORMAL);
        }
        return m_loggingConfiguration;
    }

    public SuiteContext createContext(ScenarioContext parent, CompileContext compileContext) {
        // The new context is tied to the parent scenario context, the compile context and the item
        // this resource represents, fetched through getItem on each call.
        return new SuiteContext(parent, compileContext, getItem());
    }

}
