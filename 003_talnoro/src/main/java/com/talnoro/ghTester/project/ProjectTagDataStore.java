/*
 * Builds one tag store that layers four scoped stores (local, execution, data model and
 * environment) under a single aggregated view, and fills it with system variables when it is
 * created. The public constructor passes a fresh default store as the data model scope. The
 * builder constructor builds the aggregate, records the project and adds the general system
 * variables. The data model constructor then adds the suite and performance-test variables. Tags
 * added through add, newValue or the alias helper are routed by the overriding add, and the input
 * and output tag lists are derived from the two interface mode fields.
 */
package com.talnoro.ghTester.project;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.regression.AggregateEnvironmentTagDataStore;
import com.talnoro.tags.AggregatedTagDataStore;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.tags.system.AliasVariable;
import com.talnoro.tags.system.BuildIDVariable;
import com.talnoro.tags.system.DateTimeVariable;
import com.talnoro.tags.system.DateVariable;
import com.talnoro.tags.system.HostNameVariable;
import com.talnoro.tags.system.SystemFailureVariable;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.system.SystemVariable;
import com.talnoro.tags.system.TimeVariable;
import com.talnoro.tags.system.UTCTimeVariable;
import com.talnoro.tags.system.UserVariable;
import com.talnoro.tags.user.InterfaceMode;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDataStore;
import com.talnoro.tags.user.UserTagFactory;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tag data source that provides an aggregated view over multiple stores.
 * The stores are listed below.
 * 
 * <ol>
 *    <li>Local Store</li>
 *    <li>Execution Store - execution scoped user tags.</li>
 *    <li>Data Model Store - data model tags</li>
 *    <li>Environment Store - the currently selected environment's tags.</li>
 * </ol>
 * 
 */
public class ProjectTagDataStore extends AggregatedTagDataStore implements UserTagDataStore {
    /**
     * It is important that additions to the scopes do not change the index of
     * a scope.
     */
    public enum Scopes implements Scope {		
        /**
         * Each scope carries an explicit index instead of relying on its ordinal, so inserting a
         * new constant cannot shift the index of an existing scope.
         */
        LOCAL(0), EXECUTION(1), DATAMODEL(2), ENVIRONMENT(3);
        
        private int index;
        private Scopes(int index) {
            this.index = index;
        }
        
        public int index() {
            return index;
        }
    }

    /**
     * Set only by the builder constructor, after the superclass is built, and read by the project
     * root variables.
     */
    private final Project m_project;

    /**
     * Both modes start as NONE, so getInputTags and getOutputTags return an empty list until a
     * mode is set.
     */
    private InterfaceMode m_inputMode = InterfaceMode.NONE; 
    private InterfaceMode m_outputMode = InterfaceMode.NONE;

    public ProjectTagDataStore(Project project) {
    	this(project, new DefaultTagDataStore());
    }

    protected ProjectTagDataStore(Project project, TagDataStore datamodel) {
        this(project, new AggregatedTagDataStore.Builder()
                .with(Scopes.LOCAL, new DefaultTagDataStore())
                .with(Scopes.EXECUTION, new DefaultTagDataStore())
        		.with(Scopes.DATAMODEL, datamodel)
        		.with(Scopes.ENVIRONMENT, new AggregateEnvironmentTagDataStore(project))
        );
        
        // The suite and performance-test variables are added only on this path, so a subclass that
        // calls the builder constructor directly gets only the variables from addSystemVariables.
        addSuiteSystemVariables();
        addPerformanceTestSystemVariables();
    }
    
    protected ProjectTagDataStore(Project project, AggregatedTagDataStore.Builder scopes) {
        super(scopes.build());
        
    	// Must be assigned before addSystemVariables, because the project root variables are given
    	// the field rather than the parameter.
    	m_project = project;
        addSystemVariables(project);
    }

    private void addSystemVariables(Project project) {
        SystemIterationCount count = new SystemIterationCount();

        // The formatter settings are read once from the project definition and shared by every
        // date and time variable below, so they all format the same way.
        DateTimeFormatterSettings settings = project.getProjectDefinition().getDateTimeFormatterSettings();
        // Each call registers the variable under its own name plus one tag per alias, so a call
        // with no aliases adds one tag and a call with one alias adds two.
        X_add(new UTCTimeVariable(), "UTC_CURRENT_TIME");
        X_add(new UserVariable(), "SYSTEM_USER_NAME");
        X_add(new HostNameVariable(), "SYSTEM_HOST_NAME");
        X_add(new DateVariable(settings), "SYSTEM_CURRENT_DATE");
        X_add(new DateTimeVariable(settings), "SYSTEM_CURRENT_DATE_TIME");
        X_add(new TimeVariable(settings), "SYSTEM_CURRENT_TIME");
        X_add(new SystemInstanceIdVariable(), "SYSTEM_INSTANCE_ID");
        X_add(new ProjectRootVariable(m_project), "SYSTEM_PROJECT_ROOT");
        X_add(new ProjectRootDirectoryVariable(m_project), "SYSTEM_PROJECT_ROOT_DIRECTORY");
        X_add(new BuildIDVariable(), "SYSTEM_BUILD_ID");
        X_add(new IterationStartTimeVariable(settings), "ITERATION/START_TIME");
        X_add(new IterationStartDateVariable(settings), "ITERATION/START_DATE");
        X_add(new TestStartTimeVariable(settings));
        X_add(new TestStartDateVariable(settings));
        // With two aliases this call adds three system tags, all backed by the same variable and
        // the same iteration counter.
        X_add(new SystemIterationVariable(count), "SYSTEM_ITERATION_NUMBER", "ITERATION/NUMBER");
        X_add(new TestMessageSwitchConsoleTxtVariable());
        X_add(new TestResultVariable());
        X_add(new TestPassedVariable());
        X_add(new TestErrorListVariable());
        X_add(new TestLatestErrorVariable());
        X_add(new SystemFailureVariable());
    }
    
    private void addPerformanceTestSystemVariables() {
        X_add(new AgentNameVariable());
    	X_add(new TestPhaseNumberVariable());
    }
    
    private void addSuiteSystemVariables() {
        X_add(new SuiteNameVariable());
        X_add(new SuitePathVariable());
        X_add(new SuiteResultVariable());
        X_add(new SuitePassedVariable());
        X_add(new ScenarioNameVariable());
    }

    public Project getProject() { 
    	return m_project; 
    }

    /**
     * The cast needs the environment scope to hold an AggregateEnvironmentTagDataStore, which the
     * data model constructor puts there; a builder that places another store in that scope would
     * fail here with a ClassCastException.
     */
    public void setEnvironment(Environment environment) {
    	((AggregateEnvironmentTagDataStore) getTagDataStore(Scopes.ENVIRONMENT)).setEnvironment(environment);
    }
    
    @Override
    public void newValue(String name, String description, Object defaultValue, FieldActionGroup actionGroup, TagProperties properties) {
    	// Callers may pass null; a new TagProperties is then used, and the flags below are written
    	// into whichever instance is used.
    	if (properties == null) {
        	properties = new TagProperties();
        }
        // The dataModel flag is always written from the name, while jvmSystem and
        // overrideEnvironment are put only when true and are otherwise left as the caller supplied
        // them.
        properties.putProperty("dataModel", UserTagConstants.isDataModelTag(name));
        if (System.getProperty(name) != null) {
            properties.putProperty("jvmSystem", true);
        }
        if (getTagDataStore(Scopes.ENVIRONMENT).contains(name)) {
            properties.putProperty("overrideEnvironment", true);
        }
        
        // The factory is chosen from the finished properties, so the flags above must be set
        // before this call.
        TagFactory userTagFactory = UserTagFactory.create(properties);
        
        add(TagDataStores.newTag(userTagFactory, name, description, defaultValue, actionGroup, properties));
    }
    
    /**
     * This is an overriding add which ensures that user tags are managed in
     * the right stores.
     */
    @Override
    public void add(Tag tag) {
    	// Routing order matters: the execution scope is checked first, so a user tag that is both
    	// execution scoped and data model goes to the execution store.
    	TagDataStore exec = getTagDataStore(Scopes.EXECUTION);
    	
    	// We override the add to ensure that user tags are added to the correct place
    	if (tag instanceof UserTag && ((UserTag) tag).isExecutionScope()) {
    		// Any tag with this name is removed through the aggregate before the tag is placed in
    		// its own scope, so the name is not left behind in another scope.
    		remove(tag.getName());
    		exec.add(tag);
    	} else if (tag instanceof UserTag && ((UserTag) tag).isDataModel()) {
    		remove(tag.getName());
    		getTagDataStore(Scopes.DATAMODEL).add(tag);
    	} else {
    		// For every other tag, a same-named entry in the execution scope is cleared so the
    		// name does not stay there beside the new tag.
    		if (exec.contains(tag.getName())) {
    			exec.remove(tag.getName());
    		}
    		
    		super.add(tag);
    	}
    }
    
    private void X_add(SystemVariable var, String... aliases) {
        add(new SystemTag(var));
        
        for (String alias : aliases) {
            add(new SystemTag(new AliasVariable(alias, var)));
        }
    }
    
    @Override
    public InterfaceMode getInputMode() {
        return m_inputMode;
    }
    @Override
    public void setInputMode(InterfaceMode mode) {
        m_inputMode = mode;
    }
    @Override
    public InterfaceMode getOutputMode() {
        return m_outputMode;
    }
    @Override
    public void setOutputMode(InterfaceMode mode) {
        m_outputMode = mode;
    }
    @Override
    public List<UserTag> getInputTags() {
    	return getInputTags(getInputMode());
    }
    /**
     * NONE gives an immutable empty list, ALL gives every user tag, and SELECT gives only the tags
     * whose descriptor is marked input; any other mode falls through and returns null.
     */
    public List<UserTag> getInputTags(InterfaceMode mode) {        
        List<UserTag> ret = null;
        switch (mode) {
            case NONE:
                ret = Collections.emptyList();
                break;
    
            case ALL:
                ret = getAllUserTags();
                break;
    
            case SELECT:
                ret = X_getSelectedTestTags(true);
                break;
            default:
            	break;
        }
        return ret;
    }
    @Override
    public List<UserTag> getOutputTags() {
    	return getOutputTags(getOutputMode());
    }
    /**
     * Mirrors getInputTags: SELECT keeps only the tags whose descriptor is marked output, and an
     * unhandled mode returns null.
     */
    public List<UserTag> getOutputTags(InterfaceMode mode) {
        List<UserTag> ret = null;
        switch (mode) {
            case NONE:
                ret = Collections.emptyList();
                break;
    
            case ALL:
                ret = getAllUserTags();
                break;
    
            case SELECT:
                ret = X_getSelectedTestTags(false);
                break;
            default:
            	break;
        }
        return ret;
    }
    /**
     * This returns all of the user tags known to this store. These are delivered
     * in a copied list.
     */
    @Override
    public List<UserTag> getAllUserTags() {
        return X_getAllUserTags();
    }
    
    /**
     * A tag is tested only against the direction asked for, so a tag marked both input and output
     * appears in both the input list and the output list.
     */
    private List<UserTag> X_getSelectedTestTags(boolean isInput) {
        List<UserTag> ret = new ArrayList<UserTag>();
        for (UserTag tag : X_getAllUserTags()) {
            if (isInput && tag.getDescriptor().isInput()) {
                ret.add(tag);    
            } else if (!isInput && tag.getDescriptor().isOutput()) {
                ret.add(tag);
            }
        }
        return ret;
    }
    
    /**
     * Resolves each mutable name through getTag and keeps only UserTag instances, building a new
     * list on each call so callers can change it without touching the store.
     */
    private List<UserTag> X_getAllUserTags() {
        List<UserTag> ret = new ArrayList<UserTag>();
        for (String name : TagDataStores.getMutableNames(this)) {
            Tag tag = getTag(name);
            if (tag instanceof UserTag) {
                UserTag userTag = (UserTag) tag;
                ret.add(userTag);
            }
        }
        return ret;
    }

}
