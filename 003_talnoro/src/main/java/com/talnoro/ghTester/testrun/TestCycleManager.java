package com.talnoro.ghTester.testrun;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistryListener;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.testrun.TestCycleJoinPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.testrun.db.TestCycleDataSource;
import com.talnoro.ghTester.testrun.db.TestCycleDataSourceFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.permission.api.CurrentUser;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class TestCycleManager {
    
    private static final String PAUSED_STATUS = "TestRunPausedStatus";
    
    /**
     * Replaced by each call to create; stays null until the first one.
     */
    private static TestCycleManager s_instance;
    
    /**
     * Static, so registered listeners survive create() and receive events from the new instance
     * too.
     */
    private static Set<TestCycleRunManagerListener> m_listeners = new HashSet<>();
    
    /**
     * The project associated with this TestCycleManager
     */
    private final Project m_project;   
    
    /**
     * The TestCycleDataSource associated with this TestCycleManager
     */
    private TestCycleDataSource m_provider = null;
    /**
     * The TestCycleAssociationDefinition associated with this TestCycleManager
     */
    private TestCycleAssociationDefinition m_assoc = null;
    
    /**
     * Indicates if Test Cycles is paused for this TestCycleManager
     */
    private boolean m_paused = false;
    /**
     * Indicates if the <b>Current User</b> is active for this TestCycleManager 
     */
    private boolean m_activeForUser = false;
    /**
     * Indicates if the <b>Current Environment</b> is active for this TestCycleManager 
     */
    private boolean m_environmentMatches = false;
    
    /**
     * The ProjectListener for this TestCycleManager
     */
    private ProjectListener m_projectListener;
    /**
     * The EnvironmentRegistryListener for this TestCycleManager
     */
    private EnvironmentRegistryListener m_envrionmentListener;
    
    /**
     * Constructor
     * 
     * @param project
     */
    private TestCycleManager(Project project) {
        m_project = project;
        // Runs while s_instance still refers to the previous manager (or null), so listeners that
        // call getInstance() during these notifications see the old one.
        X_init();
        // X_init has already notified, so listeners are told twice on construction.
        X_fireTestRunManagerChanged();
    }
    
    /**
     * Prepares the TestCycleManager for the {@link Project} it has been constructed to manage
     */ 
    private void X_init() {
    	// created the datasource
        m_provider = X_createDataSource();
        if (m_provider != null) {
            try {
            	// get the Test Cycle association, if available
                m_assoc = m_provider.getTestCycleAssociation(m_project.getId());
            } catch (SQLException e) {
                Logger.getLogger(this.getClass().getName()).log(
                        Level.WARNING, "Error whilst checking the Test Cycle association.", e);
            }
        }
        // restore the paused status from the user profile
        X_retorePausedStatus();
        
        // add a ProjectListener to trigger refreshs
        X_addProjectListener();
        // add a EnvironmentRegistryListener to trigger refreshs
        X_addEnvironmentListener();
        // refresh the current context of the Test Cycle Manager
        X_refresh();
        
        X_fireTestRunManagerChanged();
    }
    
    /**
     * Restores the <b>paused</b> property of the TestCycleManager from the user profile.
     */
    private void X_retorePausedStatus() {
        final String paused = UserProfile.getInstance().getConfigurationValue(PAUSED_STATUS, Boolean.FALSE.toString());   
        // parseBoolean treats anything other than "true", ignoring case, as false, so a corrupt
        // value unpauses.
        m_paused = Boolean.parseBoolean(paused);
    } 
    
    
    /**
     * Save the user related preference for <tt>Test Cycles Paused status</tt> to the user profile.
     */
    private void X_savePausedStatus() {
        UserProfile.getInstance().setConfigurationValue(PAUSED_STATUS, new Boolean(m_paused).toString());
    }
    
    private void X_addProjectListener(){
    	m_projectListener = new ProjectListener() {

    		@Override
    		public void projectEvent(ProjectEvent event) {
    			// Project events recheck only the user; the environment is rechecked by the
    			// registry listener.
    			X_checkUser();
    			X_fireTestRunManagerChanged();
    		}
    	};
    	m_project.addProjectListener(m_projectListener);
    }
    
    private void X_addEnvironmentListener(){
    	m_envrionmentListener = new EnvironmentRegistryListener() {	
    		@Override
    		public void visibleEnvironmentsUpdated() {}
    		@Override
    		public void environmentUpdated(String environmentID) {}
    		@Override
    		public void environmentRemoved(String environmentID) {}
    		@Override	
    		public void environmentAdded(String environmentID) {}

    		@Override
    		public void currentEnvironmentSelected(String currentEnvironmentID) {
    			X_environmentCheck();
    			X_fireTestRunManagerChanged();
    		}
    	};
    	m_project.getEnvironmentRegistry().addEnvironmentRegistryListener(m_envrionmentListener);
    }
    
    /**
     * Detaches from the old project so its events no longer change the replaced manager.
     */
    private void X_cleanup(){
    	m_project.removeProjectListener(m_projectListener);
    	m_project.getEnvironmentRegistry().removeEnvironmentRegistryListener(m_envrionmentListener);
    }
    
    /**
     * Create a TestCycleManager for a given Project
     * 
     * @param project - for the TestCycleManager
     */
    public static void create(Project project){
    	// The old instance is detached before the new one is built, so only one manager reacts to
    	// events.
    	if(s_instance != null){
    		// clean up the old instance
    		s_instance.X_cleanup();
    	}
    	s_instance = new TestCycleManager(project);
    }
    
    /**
     * 
     * @return the current TestCycleManager
     */
    public static TestCycleManager getInstance() {
        return s_instance;
    }
    
    /**
     * 
     * @return the current TestCycleDataSource
     */
    public TestCycleDataSource getTestRunDataSource() {
        return m_provider;
    }
    
    /**
     * 
     * @return the TestCycleAssociationDefinition
     */
    public TestCycleAssociationDefinition getTestRunAssociation() {
        return m_assoc;
    }
    
    /**
     * @param assoc - the new {@link TestCycleAssociationDefinition} to be used
     */
    public void setTestRunAssociation(TestCycleAssociationDefinition assoc) {
        m_assoc = assoc;
        X_refresh();
        X_fireTestRunManagerChanged();
    }
    
    /**
     * Query the Manager to find if it is paused
     * @return boolean
     */
    public boolean isPaused() {
        return m_paused;
    }
    
    /**
     * Set whether the Manager is paused or not and then change the saved user configuration
     * @param paused - boolean
     */
    public void setPaused(boolean paused) {
        m_paused = paused;
        X_savePausedStatus();
        X_fireTestRunManagerChanged();
    }
    
    /**
     * Query the Manager to find if the <b>Current User</b> is <b>active</b> for the TestCycle   
     * @return boolean
     */
    public boolean isActiveForUser() {
        return m_activeForUser;
    }  
    
    /**
     * Query the Manager to find if the <b>current environment</b> is <b>active</b> for the TestCycle   
     * @return boolean
     */
    public boolean isEnvironmentMatches() {
        return m_environmentMatches;
    }
    
      
    /**
     * Get the current user
     * @return The current user from the {@link CurrentUser} singleton, unless the 
     * {@link ProjectLogon} is <code>administrator</code> whereupon the <code>TestCycleManager_AdminUser</code> is returned
     */
    public String getCurrentUser() { 
    	
    	final ProjectLogon projectLogon = m_project.getProjectLogon();
    	// Only a permissioned, changeable logon uses the application user; every other case uses
    	// the OS user name. This name decides join status, so changing it changes who counts as
    	// joined.
    	if( projectLogon != null
            && projectLogon.isPermissioned()
            && projectLogon.isChangable() ) {
    		
    		// All admin logons share one name and so one joined state.
    		return projectLogon.isAdminLogon() ?
    				GHMessages.TestCycleManager_AdminUser :
    				CurrentUser.getInstance().getUserName(); 
            
        } else {
            return System.getProperty("user.name");
        }
    } 
    
    /**
     * This method updates the flags that indicate if the current user and 
     * environment are active for the {@link TestCycleDefinition} but only if
     * there is a valid data-source
     */
    private void X_refresh() {   	
    	// Without a data source the flags keep their current values.
    	if(m_provider != null){
    		// User Check
    		X_checkUser();
        	// Environment check
        	X_environmentCheck();
    	}
    }
    
    /**
     * This method updates the flag that indicates if the current user is active for
     * the {@link TestCycleDefinition}
     */
    private void X_checkUser(){
    	// Reset first so a missing association or a failed query leaves the user inactive.
    	m_activeForUser = false;
    	
    	try {
    		if (m_assoc != null){		
    			m_activeForUser = m_provider.userHasJoined(m_assoc, getCurrentUser());
    		}
 	       	
    	} catch (SQLException e) {
    		Logger.getLogger(this.getClass().getName()).log(
    				Level.WARNING,	"Error whilst checking if the Test Cycle is active for the current user.", e);
    	}
		
	}
    
    
    /**
     * This method updates the flag that indicates if the current environment is active
     * for the {@link TestCycleDefinition}
     */
    private void X_environmentCheck(){
    	// An association with all environments matches even when no environment is selected.
    	if(m_assoc != null && m_assoc.isAllEnvironments()){
    		// matches all environments
    		m_environmentMatches = true;
    		return;
    	}
    	
    	final EnvironmentRegistry registry = m_project.getEnvironmentRegistry();
    	if(registry != null){
    		final Environment env = registry.getEnvironment();
    		
    		if(env != null){
    			String id = null;
    			try{
    				id = env.getId();	
    			}catch(UnsupportedOperationException ex){}
    			
    			// matches a specific environment
    			if(id != null && m_assoc != null && m_assoc.getEnvironments() != null){
    				for(final String envId : m_assoc.getEnvironments()){
    					// Ids must be equal exactly, including case.
    					if(id.equals(envId)){
    						m_environmentMatches = true;
    						return;
    					}
    				}
    			}
    		}
    	}
    	// Reached when there is no registry, environment, id, association or matching entry.
    	m_environmentMatches = false;
    }
    
    /**
     * Create a {@link TestCycleDataSource} for the {@link Project}
     * associated with this {@link TestCycleManager}. 
     * 
     * Uses TestCycleDataSourceFactory to create concrete implementation of {@link TestCycleDataSource}
     * @return TestCycleDataSource
     */
    private TestCycleDataSource X_createDataSource() {
        // Stays null when the project has no pool parameters or creation throws; the association
        // is then never loaded and both flags stay false.
        TestCycleDataSource provider = null;

        // First create a data source.
        try {
        	// get the appropriate jdbc parameters 
            final DbConnectionPoolParameters params = m_project.getProjectDefinition().getDatabaseConnectionPoolParameters();
            if (params != null) {
            	// find the appropriate TestCycleDataSource for the jdbc parameters' driver class
                provider = TestCycleDataSourceFactory.getInstance().newInstance(
                				params.getDriverClass(), m_project.getProjectDefinition().createDataSource());
            }
        } catch (Exception e) {
            Logger.getLogger(GHTesterProject.class.getName()).log(Level.SEVERE,
                    "Failed to instantiate Test Cycle Data Source.", e);
        }
        return provider;
    }
    
    /**
     * @return long the project primary key
     */
    public long getProjectPk(){
		// Gives -1 when there is no database writer or it has no project key.
		final ResultsWriter writer = m_project.getDatabaseResultWriter();
		if(writer != null){
			Long pk = writer.getProjectPk();
			
			if(pk != null){
				// use the project pk of the ResultsWriter
				return pk;
			}
		}
		
		// use a non-valid primary key number
		return -1;
    }
    
    /**
     * @return the EnvironmentRegistry if available
     */
    public EnvironmentRegistry getEnvironmentRegistry(){
    	return m_project.getEnvironmentRegistry();
    }
    
    /**
     * @return the project UUID
     */
    public String getProjectUUID(){
    	return m_project.getId();
    }

    /**
     * This adds a listener for TestRunManager changes
     * @param listener
     */
    public void addTestRunManagerListener(TestCycleRunManagerListener listener){
    	// The set ignores a listener already added; the new one is notified at once with the
    	// current state.
    	m_listeners.add(listener);
    	X_fireTestRunManagerChanged(listener);
    }
    
    /**
     * Removes a listener for TestRunManager changes
     * @param listener
     */
    public void removeTestRunManagerListener(TestCycleRunManagerListener listener){
    	m_listeners.remove(listener);
    }
    
    /**
     * The current Test Cycle is <b>active</b> if:
     * <ul>
     * 	<li>there is a Test Cycle association</li>
     * 	<li>it is <b>NOT</b> paused</li>
     *  <li>the <b>current environment</b> matches</li>
     *  <li><b>AND</b> the <b>current user</b> is active for the Test Cycle</li>
     * </ul>
     * 
     * @return boolean
     */
    public boolean isTestRunActive(){
    	
    	// test run is active if:
    	// 	there is an assoc
    	//	it is NOT paused
    	//  the environment matches
    	//  and the user has joined
    	if(m_assoc != null && !m_paused && m_environmentMatches && m_activeForUser){
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Notifies all registered TestRunManagerListeners
     */
    private void X_fireTestRunManagerChanged(){   		
    	// Iterates the shared set directly, so a listener must not add or remove listeners from
    	// inside its callback.
    	for(TestCycleRunManagerListener listener : m_listeners){
    		X_fireTestRunManagerChanged(listener);
    	}
    }
    
    /**
     * Notifies a {@link TestCycleRunManagerListener} of changes
     * @param listener
     */
    private void X_fireTestRunManagerChanged(TestCycleRunManagerListener listener){
    	listener.testRunManagerChanged(m_assoc != null, m_paused, m_environmentMatches, m_activeForUser);
    }
    
    /**
     * Joins the current user to this {@link TestCycleDefinition}
     * @throws SQLException
     */
    public void joinCurrentUser() throws SQLException{
    	String currentUser = getCurrentUser();
		if (m_provider != null && m_assoc != null) {
            // A SQLException here propagates before the flag below is set.
            m_provider.joinUser(m_assoc, currentUser);
		}
   		// User check
   		m_activeForUser = true;
        X_fireTestRunManagerChanged();
    }
    
    /**
     * This method is called to display the TestCycleJoinPanel dialog when the {@link Project} has been opened
     * @param owner JFrame
     */
    public void projectOpened(JFrame owner){   	
    	// Paused state and environment matching don't affect whether the dialog is shown.
    	if(m_assoc != null && !m_activeForUser){	
    		// display the join panel in a dialog
    		TestCycleJoinPanel.showInDialog(owner, m_project);
    	}
    }
    
    /**
     * This will get the execution ID if and only if:
     * <ul>
     * 	<li>there is a Test Cycle association</li>
     * 	<li>the current user is active for the Test Cycle</li>
     * 	<li>the current environment matches</li>
     * 	<li>and the Test Cycle is not paused</li>
     * </ul>
     *  Note that if all conditions are not met <code>null</code> is returned.
     
     * @return execution ID or null
     */
    public Future<Object> getExecutionId(){
    	// Keep these conditions the same as isTestRunActive. When they hold, the project must have
    	// a database result writer.
    	if(m_assoc != null && m_activeForUser && m_environmentMatches && !m_paused){
            return m_project.getDatabaseResultWriter().getFutureForLong(m_assoc.getTestRun().getExecutionId());
    	}else{
    		return null;
    	}
    }
    
    public ProjectDefinition getProjectDefinition(){
    	return m_project.getProjectDefinition();
    }
    
    public boolean isEnabledForExternalTools(){
    	if(m_assoc != null){
    		return m_assoc.isAllowExternalTools();
    	}
    	return false;
    }
    
    /**
     * Get a TestCycleDefinition for the given testRunId by querying the DataSource  
     * @param testRunId long, if negative or zero null is returned
     */
    public TestCycleDefinition getTestRunDefinition(long testRunId){
    	// Ids of zero or less give null without a query, as does a missing data source. SQL errors
    	// are logged and also give null.
    	if(testRunId > 0 && m_provider != null){
    		try {
				return m_provider.getTestCycle(testRunId);
			} catch (SQLException e) {
				Logger.getLogger(GHTesterProject.class.getName()).log(Level.SEVERE,
						"Failed to fetch Test Cycle with id: " + testRunId, e);
				return null;
			}
    	}else{
    		return null;
    	}
    }
    
    /**
     * Get the pk from the TestCycleNotes table given an execution ID
     * @param executionId execution ID, if null then null is returned
     * @return Long Notes pk
     */
    public Long getNotesPk(Long executionId){
    	
    	if(m_provider != null && executionId != null){
    		try {
				return m_provider.getNotesPK(executionId);
			} catch (SQLException e) {
				Logger.getLogger(GHTesterProject.class.getName()).log(Level.SEVERE,
						"Failed to retrieve Notes PK for test cycle with executionId: " + executionId, e);
				return null;
			}
    	}else{
    		return null;
    	}
    }
    
    /**
     * Get the pk from the TestCycleNotes table given a TestCycleDefinition
     * @param definition TestCycleDefinition, if null then null is returned
     * @return Long Notes pk
     */
    public Long getNotesPk(TestCycleDefinition definition){
    	if(definition != null){
    		// executionId is boxed, so an unset 0 is still looked up rather than giving null.
    		return getNotesPk(definition.getExecutionId());
    	}else{
    		return null;
    	}
    }
    
}
