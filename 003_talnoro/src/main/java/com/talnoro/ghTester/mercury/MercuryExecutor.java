/*
 * Runs a batch of ExecutionSettings against a project workspace, reusing one open workspace while
 * entries point at the same project directory and reopening it when they don't. For each entry it
 * loads optional input properties, selects the environment by id or display name, then runs every
 * RunTarget and ORs the returned error flags together. An entry whose project or environment can't
 * be set adds INVALID_PROJECT or INVALID_ENVIRONMENT instead. The workspace is closed once after
 * the whole batch, and test counts collect in one ExecutionHistory shared by every workspace.
 */
package com.talnoro.ghTester.mercury;

import com.talnoro.ghTester.commandline.ErrorFlags;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.ExecutionSettings;
import com.talnoro.ghTester.commandline.RunTarget;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;

public class MercuryExecutor implements ErrorFlags {

	  private final ExecutionHistory  m_history    = new ExecutionHistory();
	  /**
	   * Null until the first entry opens a workspace; it then stays open across entries until
	   * replaced or until the batch ends.
	   */
	  private MercuryProjectWorkspace m_currentWorkspace = null;
	  
	  private final String m_filename;
	  
	  public MercuryExecutor(String filename) {
	    this.m_filename = filename;
	  }
	  
	  /**
	   * Compares the parent directory of the settings' project path with the current project root,
	   * e.g. "/a/b/p.ghp" gives "/a/b", which matches a root of "/a/b". A null path or one with no
	   * parent keeps the current project. File.equals compares path strings, so a relative and an
	   * absolute path to one directory count as different.
	   */
	  private boolean X_settingsUseDifferentProject(ProjectWorkspace workspace, ExecutionSettings settings) {
	    
	    if (settings.getProjectPath() == null) return false;
	    
	    String current_root = workspace.getProject().getProjectRootPath();
	    File current = new File(current_root);
	    
	    File newSettingsDir = new File(settings.getProjectPath()).getParentFile();

	    if (newSettingsDir == null) return false;
	    
	    return !newSettingsDir.equals(current);
	  }
	  
	  //Initialise a Mercury workspace based on ExecutionSettings
	  private int X_updateWorkspace(ExecutionSettings settings) {

	    try {
	      //Determine if the current workspace needs to be 
	      //destroyed and re-created

	      if (m_currentWorkspace == null || X_settingsUseDifferentProject(m_currentWorkspace, settings)) {
	        if (m_currentWorkspace!= null) {
	          // The old workspace is closed before the field is pointed at a new one.
	          m_currentWorkspace.close();
	        }

	        Project project = X_getProject(settings);
	        // The token is set on the project definition before the workspace opens.
	        project.getProjectDefinition().setAccessToken( settings.getSecurityToken() );
	        
	        m_currentWorkspace = new MercuryProjectWorkspace(project, m_history, settings, m_filename);
	        m_currentWorkspace.open();
	      }
	      
	      //Change environment in existing project
	      EnvironmentRegistry registry = m_currentWorkspace.getProject().getEnvironmentRegistry();

	      Iterator iterator = registry.getEnvironmentIDs().iterator();
	      while (iterator.hasNext()) {
	        String id = (String) iterator.next();
	        // The first environment whose id or display name equals the argument wins; a null
	        // argument matches none and gives INVALID_ENVIRONMENT.
	        if (id.equals(settings.getEnvironmentArgument()) || registry.getEnvironmentDisplayName(id).equals(settings.getEnvironmentArgument())){
	          registry.setEnvironmentID(id);
	          return 0;
	        }
	      }

	      m_currentWorkspace.getApplicationConsole().writeln(
	              ConsoleEventFactory.error(MessageFormat.format(GHMessages.MercuryExecutor_theSpecifiedEnv, settings.getEnvironmentArgument()))
	              );
	      // An unknown environment; the workspace stays open for the next entry.
	      return INVALID_ENVIRONMENT;
	    } catch (ProjectException e) {
	      // With no workspace yet there is no console to write to, so the failure shows only in
	      // the returned INVALID_PROJECT.
	      if (m_currentWorkspace != null){
	        m_currentWorkspace.getApplicationConsole().writeln(
	                ConsoleEventFactory.error(MessageFormat.format(GHMessages.MercuryExecutor_failedToLoad, settings.getProjectPath()), e)
	                );
	      }
	      return INVALID_PROJECT;
	    }

	  }

	  public int execute(ExecutionSettings[] batch) {
	    int errorFlags = 0;
	    for (int i = 0; i < batch.length; i++) {
	      ExecutionSettings settings = batch[i];
	      
	      // An IOException is swallowed, so a missing or unreadable file leaves the properties
	      // empty or partly loaded, and the entry still runs.
	      Properties inputProperties = new Properties();
	      if (settings.getInputPropertiesPath() != null) {
	        try (FileInputStream in = new FileInputStream(settings.getInputPropertiesPath())) {
	          inputProperties.load(in);
	        } catch (IOException ex) {}
	      }

	      
	      int ret = X_updateWorkspace(settings);
	      if (ret == 0) {
	        for(RunTarget target : settings) {
	          // A null token yields a null SecurityToken for the run.
	          final String token = settings.getSecurityToken();
	          ObjectCommunicatorImpl.SecurityToken securityToken;
	          if(token != null){
	  			securityToken = new ObjectCommunicatorImpl.SecurityToken(token);
	          }
	          else{
	        	  securityToken = null;
	          }
	          // Flags from separate targets combine bitwise, so any bit one target sets stays set
	          // in the batch result.
	          errorFlags |= m_currentWorkspace.run(target, inputProperties, securityToken);
	       	}
	      } else {
	        errorFlags |= ret;
	      }
	    }
	    
	    // Stays null for an empty batch, which then returns 0.
	    if (m_currentWorkspace != null) {
	      m_currentWorkspace.close();
	    }
	    
	    return errorFlags;
	  }
	  
	  /**
	   * Counts come from the shared history, so they span the whole batch across workspace
	   * switches.
	   */
	  public int getTotalTestCount() {
	    return m_history.getTotalTestCount();
	  }
	  
	  public int getFailedTestCount() {
	    return m_history.getFailedTestCount();
	  }
	  
	  private Project X_getProject(ExecutionSettings settings) throws ProjectException {
	    // A ProjectException from here is caught in X_updateWorkspace and becomes INVALID_PROJECT.
	    return new GHTesterProject(settings.getProjectPath());
	  }
}
