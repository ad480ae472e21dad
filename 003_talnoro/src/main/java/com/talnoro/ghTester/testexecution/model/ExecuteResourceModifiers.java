package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.suite.custom.ui.ExecutionType;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * Options for one resource execution, set by the caller before it runs. The fields are not
 * synchronized.
 */
public class ExecuteResourceModifiers {

    /**
     * Execution Agent : is the tuple of URL to either external server or embedded
     */
    public String m_executionAgentUrl = null;

    /**
     * Test Scheduling information: is the date / run count / interval
     */
    private ScheduleInfo m_ScheduleDetails = null;

    /**
     * Execution filters, keyed by application item ID
     */
    public final Map<String, ExecutionFilter> m_filter = new HashMap<String, ExecutionFilter>();

    /**
     * Should some expectations have their expected message replaced?
     */
    private final Set<String> m_overwriteExpected = new HashSet<String>();
    
    /**
     * Whether a compile tree should be shown for this resource during execution or not.
     */
    private boolean m_isShowCompileTree = false;

    /**
     * Stored as given. With the no-argument constructor this is Collections.emptySet(), which
     * throws on add.
     */
    private final Collection<JobStatusListener> m_jobStatusListeners;

	/**
	 * Null means slow-fail was not specified, which is distinct from true or false.
	 */
	private Boolean m_isSlowFail = null;

    /**
     * The updated tag data store
     */
    private TagDataStore updatedTagDataStore;

    /**
     * The tags that were passed in directly for execution
     */
    private List<String> inputTags;

    /**
     * The agent rule that has been selected for execution
     */
    private JSONObject selectedRule;

    /**
     * The agent tags that the agent must satisfy to be a valid execution host
     */
    private Collection<String> m_agentTags;



    /**
     * Returned live by getPassThroughOverrides, so callers change this map directly.
     */
    private final Map<String, PassThroughProperties> m_passThroughOverrides = new HashMap<String, PassThroughProperties>(); 
    
    /**
     * The type of execution.
     */
	private ExecutionType m_executionType;
	
	/**
	 * Null unless set; EnvironmentTaskCompileContext treats null as BOTH.
	 */
	private EnvironmentTaskExecutor.EnvironmentTaskPhase phase;
    
    public ExecuteResourceModifiers(){
        this(Collections.<JobStatusListener>emptySet());
    }

    public ExecuteResourceModifiers(Collection<JobStatusListener> jobStatusListeners){
        m_jobStatusListeners = jobStatusListeners;
    }
    
    /**
     * @return the m_executionAgentUrl
     */
    public String getExecutionAgent(){
        return m_executionAgentUrl;
    }
    
    /**
     * @return the m_ScheduleDetails
     */
    public ScheduleInfo getScheduleInfo(){
        return m_ScheduleDetails;
    }

    /**
     * Looked up only by item ID; returns null when no filter was set for that ID.
     */
    public ExecutionFilter getExecutionFilter(Project project, IApplicationItem item) {
        return m_filter.get(item.getID());
    }
    
	public Collection<String> getAgentTags() {
		return m_agentTags;
	}

    public boolean isOverwriteExpectedMessage(IApplicationItem item) {
        return m_overwriteExpected.contains(item.getID());
    }

    /**
     * @param details the details to set
     */
    public void setScheduleInfo(ScheduleInfo details){
        m_ScheduleDetails = details;
    }
    
    /**
     * @param url the url to set
     */
    public void setExecutionAgent(String url){
    	// Blank input, such as "  ", is stored as null, so callers only need a null check.
    	if (StringUtils.isNotBlank(url)) {
    		m_executionAgentUrl = url;
    	} else {
    		m_executionAgentUrl = null;
    	}
    }
    
    public void setExecutionFilter(IApplicationItem item, ExecutionFilter filter) {
        // Replaces any earlier filter for the same item ID.
        m_filter.put(item.getID(), filter);
    }

    public void setOverwriteExpectedMessage(IApplicationItem item, boolean overwrite) {
        // Adding and removing are idempotent per item ID.
        if (overwrite) {
            m_overwriteExpected.add(item.getID());
        } else {
            m_overwriteExpected.remove(item.getID());
        }
    }

	/**
	 * Whether or not during execution of this resource, a compile tree should be shown.
	 * This is not relevant for all resource types.
	 * @param isShowCompileTree
	 */
	public void setShowCompileTree(boolean isShowCompileTree){
		this.m_isShowCompileTree = isShowCompileTree;
	}
	
	/**
	 * Whether or not during execution of this resource, a compile tree has been requested.
	 * This is not relevant for all resource types.
	 */
	public boolean isShowCompileTree(){
		return this.m_isShowCompileTree;
	}
    public Boolean isSlowFail() {
        return m_isSlowFail;
    }

    public void setSlowFail(Boolean isSlowFail) {
        m_isSlowFail = isSlowFail;
    }

	public Collection<JobStatusListener> getJobStatusListeners() {
		return m_jobStatusListeners;
	}

	public void setAgentTags(Collection<String> agentTags) {
		m_agentTags = agentTags;
	}
	
	public void setExecutionType(ExecutionType executionType) {
	    this.m_executionType = executionType;
	}
	
	public void setUpdatedTagDataStore(TagDataStore tds) {
	    this.updatedTagDataStore = tds;
	}
	
	public TagDataStore getUpdatedTagDataStore() {
		return updatedTagDataStore;
	}
	
	public void setInputTags(List<String> tags) {
		this.inputTags = tags;
	}
	
	public List<String> getInputTags() {
		return inputTags;
	}

	public JSONObject getSelectedRule() {
		return selectedRule;
	}

	public void setSelectedRule(JSONObject rule) {
		this.selectedRule = rule;
	}

	public ExecutionType getExecutionType() {
		return m_executionType;
	}

    public Map<String, PassThroughProperties> getPassThroughOverrides() {
        return m_passThroughOverrides;
    }

	/**
	 * @param phase the phase to set
	 */
	public void setPhase(EnvironmentTaskExecutor.EnvironmentTaskPhase phase) {
		this.phase = phase;
	}

	/**
	 * @return the phase
	 */
	public EnvironmentTaskExecutor.EnvironmentTaskPhase getPhase() {
		return phase;
	}
}
