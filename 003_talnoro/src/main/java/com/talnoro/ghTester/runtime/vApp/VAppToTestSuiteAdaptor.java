/*
 * Presents a stub editor model as a test suite resource so that a set of stub definitions can run
 * as a suite that holds only stubs. The constructor groups the behaviour configs by behaviour name
 * and then by parameter name. It copies the ID from the editor model's resource and builds a
 * one-node suite model whose root scenario holds one dependency mapping per stub definition. When
 * a context is created, the grouped configs are written into the matching behaviour configuration
 * parameters. A configured behaviour is then registered under this suite's ID in the root context,
 * unless that ID is already registered there.
 */
package com.talnoro.ghTester.runtime.vApp;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.behaviour.ConfigurationParameter;
import com.talnoro.ghTester.behaviour.ConfiguredBehaviour;
import com.talnoro.ghTester.behaviour.ConfiguredBehaviourRegistry;
import com.talnoro.ghTester.behaviour.ConfiguredBehaviourRegistryImpl;
import com.talnoro.ghTester.commandline.BehaviourConfig;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.scenario.Scenario;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.ghTester.gui.scenario.TestSuiteModel;
import com.talnoro.ghTester.logging.LoggingConfiguration;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributorFactory;
import com.talnoro.ghTester.run.ui.datadrive.DataDriveModel;
import com.talnoro.ghTester.runtime.ScenarioContext;
import com.talnoro.ghTester.runtime.SuiteContext;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VAppToTestSuiteAdaptor extends TestSuiteResource {
    private static final long serialVersionUID = 1L;

    private final TestSuiteModel m_adaptedModel;
    private final StubEditorV2Model m_model;
    /**
     * Outer key is the behaviour name and inner key is the parameter name; a later config with the
     * same pair replaces an earlier one.
     */
    private final Map<String,Map<String,BehaviourConfig>> behaviourConfigs = new HashMap<String, Map<String,BehaviourConfig>>();
    
    /**
     * Passes an empty response config map, so X_getResponseConfig returns null for every stub.
     */
    public VAppToTestSuiteAdaptor(Project project, StubEditorV2Model model, List<StubDefinition> defs, String name, List<BehaviourConfig> behaviourConfigs) {
        this(project, model, defs, Collections.<String, SleepActionProperties> emptyMap(), name, behaviourConfigs);
    }
    
    public VAppToTestSuiteAdaptor(Project project, StubEditorV2Model model, List<StubDefinition> defs, Map<String, SleepActionProperties> responseConfigs, String name, List<BehaviourConfig> behaviourConfigs) {
        super(project);
        
        // A null list leaves the map empty, and createContext then skips all parameter overrides.
        if(behaviourConfigs != null) {
            for(BehaviourConfig behaviourConfig : behaviourConfigs) {
                Map<String, BehaviourConfig> configs = this.behaviourConfigs.get(behaviourConfig.getBehaviourName());
                if(configs == null) {
                    configs = new HashMap<String, BehaviourConfig>();
                    this.behaviourConfigs.put(behaviourConfig.getBehaviourName(), configs);
                }
                configs.put(behaviourConfig.getParamName(), behaviourConfig);
            }
        }
        m_model = model;
        // createContext uses this ID as the registry key, so it must match the editor model's
        // resource.
        setID( model.getResource().getID() );
        // X_buildModel calls getProject(), which is available here because super(project) has
        // already run.
        m_adaptedModel = X_buildModel(model, defs, responseConfigs);
    }
    
    @Override
    public LoggingConfiguration getLoggingConfiguration() {
        return m_model.getResource().getLoggingConfiguration();
    }
    @Override
    public TestSuiteModel getModel() {
        return m_adaptedModel;
    }
    
    /**
     * The cast holds because X_buildModel always places a Scenario as the root's user object.
     */
    public void setDataDriveModel(DataDriveModel dataDriveModel){
        ((Scenario)getModel().getRoot().getUserObject()).setDataDriveModel(dataDriveModel);
    }
    
    /**
     * Only a stub with exactly one operation ID gets a response config. For example, operation IDs
     * {A} return responseConfigs.get("A"), while {A, B} or a null set return null.
     */
    private SleepActionProperties X_getResponseConfig(StubDefinition sd, Map<String, SleepActionProperties> responseConfigs) {
        Set<String> opIds = sd.getModel().getOperationIds();
        if( opIds != null && opIds.size() == 1 ) {
            return responseConfigs.get(opIds.toArray()[0]);
        }
        
        return null;
        
    }
    
    private TestSuiteModel X_buildModel(final StubEditorV2Model editorModel, List<StubDefinition> defs, final Map<String, SleepActionProperties> responseConfigs) {
        List<DependencyMapping> mappings = new ArrayList<DependencyMapping>();
        
        for( final StubDefinition sd : defs ) {
            String stubId = sd.getID();
            String stubName = sd.getProject().getApplicationModel().getItem(stubId).getName();
            DependencyMapping mapping = DependencyMapping.create(stubId);
            // The anonymous resolution returns the stub definition itself and ignores the fetcher,
            // so the suite runs these in-memory definitions.
            DependencyResolution resolution = new DependencyResolution(stubId, stubName, X_getResponseConfig(sd, responseConfigs), null){

                @Override
                public EditableResource resolveStubResource(EditableResourceFetcher fetcher) {
                    return sd;
                }
            };
            
            mapping.setResolution(resolution);
            mappings.add(mapping);
        }
        
        // The single root scenario is flagged as stubs only and carries nothing but the dependency
        // model.
        Scenario rootScenario = new Scenario(getProject(), "Stub Container");
        rootScenario.setIsStubsOnly(true);
        
        DependencyModel deps = new DependencyModel(MultiOperationReferenceContributorFactory.getDummy());
        deps.setMappings(mappings);
        
        rootScenario.setDependencyModel(deps);
        
        ScenarioTreeNode stn = new ScenarioTreeNode(rootScenario);
        
        return new TestSuiteModel(stn);
    }
    

    @Override
    public SuiteContext createContext(ScenarioContext parent, CompileContext compileContext) {
        SuiteContext context =  super.createContext(parent, compileContext);
        
        // The root span can be null; in that case no path attribute is recorded.
        if (context.getRootSpan() != null){
            context.getRootSpan().setAttribute("path", getItem().getDisplayPath());
        }
        
        Context root = context.getRootContext();
        

        ConfiguredBehaviourRegistry reg = root.get(ConfiguredBehaviourRegistry.class);
        // If a registry already holds this ID, both the parameter overrides and the registration
        // are skipped.
        if (reg == null || !reg.containsKey(getID())) {
            if (behaviourConfigs.size() > 0) {
        
                Collection<Behaviour> behaviours = m_model.getResource().getBehaviours();
                // Configs that name an unknown behaviour or parameter are ignored. For example,
                // configs {"latency": {"delay": v}} applied to behaviour "latency" with parameters
                // delay and jitter set delay to v and leave jitter unchanged.
                for (Behaviour bt : behaviours) {
                    String name = bt.getName();
                    Map<String, BehaviourConfig> configs = behaviourConfigs.get(name);
                    if (configs != null) {
                        Map<String, ConfigurationParameter> configurationParameters = bt.getConfigurationParameters();
                        for(String configKey : configurationParameters.keySet() ) {
                            BehaviourConfig config = configs.get(configKey);
                            if (config != null) {
                                ConfigurationParameter configParm = configurationParameters.get(configKey);
                                // This mutates the parameter objects held by the behaviour, so the
                                // new values stay on the resource's behaviours after this call.
                                configParm.setValue(config.getParamValue());
                            }
                        }
                    }
                }
            }
    
            // If newInstance returns null, nothing is registered, and a later createContext call
            // repeats the overrides and tries again.
            ConfiguredBehaviour b = ConfiguredBehaviour.newInstance(m_model);
            if ( b != null){
                if (reg == null){
                    // The registry is created only on demand and pushed into the root context, so
                    // later contexts sharing that root find it and see this ID.
                    reg = new ConfiguredBehaviourRegistryImpl();
                    root.pushImplementation(ConfiguredBehaviourRegistry.class, reg);
                }
                reg.put(getID(), b);
            }
        }
        return context;
    }

}
