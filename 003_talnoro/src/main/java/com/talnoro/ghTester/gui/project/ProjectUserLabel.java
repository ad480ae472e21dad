/*
 * Shows who is logged on to a project, using one label instance shared by every caller of
 * getInstance. Each call rebinds that label to the given project, moving its listener from the old
 * project to the new one and refreshing the text. After that, logon-change events keep the text
 * current.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.utils.StringUtils;

import javax.swing.JLabel;

public class ProjectUserLabel extends JLabel implements ProjectListener {
	private Project m_project;
	private static ProjectUserLabel s_instance;
	
	public static synchronized ProjectUserLabel getInstance(Project project) {
		// Synchronized so that concurrent first calls create only one label.
		if (s_instance == null) {
			s_instance = new ProjectUserLabel();
		}
		
		s_instance.X_setProject(project);
		return s_instance;
	}
	
	private void X_setProject(Project project) {
		// An identity check, so passing the current project again does nothing. project must be
		// non-null, because addProjectListener is called on it.
		if(m_project != project) {
			if(m_project != null) {
				m_project.removeProjectListener(this);
			}
			project.addProjectListener(this);
			m_project = project;
			setText(X_getUserText(project.getProjectLogon()));
		}
	}

	@Override
	public void projectEvent(ProjectEvent event) {
		if(event.getType() == ProjectEvent.Type.LOGON_CHANGE) {
			setText(X_getUserText(event.getProject().getProjectLogon()));
		}
	}
	 
	private String X_getUserText(ProjectLogon projectLogon) {
		// A changeable logon with parameters shows its username. Otherwise a permissioned logon
		// shows the admin text, else a principal from its connection, else the unknown text.
		// Anything else, including a null logon, shows the anonymous text.
		if(projectLogon != null && projectLogon.isChangable() && projectLogon.getProjectLogonParameters() != null) {
			return projectLogon.getProjectLogonParameters().getUsername();
		}
		else if (projectLogon != null && projectLogon.isPermissioned()) {
			if(projectLogon.isAdminLogon()){
				return GHMessages.ProjectUserLabel_projectAdmin;
			}
			
			// first non-blank principal wins
			for (Object item : projectLogon.getConnection().getPrincipals()) {
				String principal = (String) item;
				if(!StringUtils.isBlankOrNull(principal)) {
					return principal;
				}
			}
			
			return GHMessages.ProjectUserLabel_unknown;
		}
		else {
			return GHMessages.ProjectUserLabel_anonymous;
		}
	}

}
