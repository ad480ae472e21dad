/*
 * Keeps the shared CurrentUser in step with a project's logon: once at construction when the
 * project already has a logon, then again on every LOGON_CHANGE event. A changeable logon only
 * updates the user name. Any other logon also picks the user object: the administrator when the
 * logon is unpermissioned or an admin logon, otherwise a LoggedOnUser built from the membership
 * ids and this listener's walker.
 */
package com.talnoro.ghTester.permission;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.permission.api.AdministratorUser;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.permission.api.impl.LoggedOnUser;
import com.talnoro.permission.api.impl.PermissibleResourceWalker;
import com.talnoro.utils.StringUtils;

public class LoggedOnUserProjectListener implements ProjectListener {

    private final PermissibleResourceWalker m_walker;

    public LoggedOnUserProjectListener(Project project) {
        // The walker treats the project as the root resource, and it must exist before the first
        // X_doSetCurrentUser call, because LoggedOnUser is built with it.
        m_walker = new TesterPermissibleResourceWalker(project);

        // A project with no logon leaves CurrentUser as it is until a logon-change event arrives.
        if (project.getProjectLogon() != null) {
            X_doSetCurrentUser(project.getProjectLogon());
        }
    }

    @Override
    public void projectEvent(ProjectEvent projectEvent) {

        // Other event types are ignored, so the user is only recomputed when the logon itself
        // changes.
        if (projectEvent.getType() == ProjectEvent.Type.LOGON_CHANGE) {
            ProjectLogon projectLogon = projectEvent.getProject().getProjectLogon();
            X_doSetCurrentUser(projectLogon);
        }
    }

    private void X_doSetCurrentUser(final ProjectLogon projectLogon) {
        CurrentUser currentUser = CurrentUser.getInstance();

        // This branch never calls set or setConnectionDetails, so the user object and connection
        // from an earlier logon stay in place and only the name changes.
        if (projectLogon.isChangable()) {
            currentUser.setUserName(projectLogon.getProjectLogonParameters().getUsername());
        } else {
            if (projectLogon.isPermissioned()) {
                currentUser.setConnectionDetails(projectLogon.getPermissions(), projectLogon.getConnection());

                if (projectLogon.isAdminLogon()) {
                    currentUser.set(AdministratorUser.getInstance());
                } else {
                    LoggedOnUser loggedOnUser = new LoggedOnUser(m_walker, projectLogon.getPermissions().getMembershipIds());
                    currentUser.set(loggedOnUser);
                }
            } else {
                // A logon without permissions gets the administrator user and no connection
                // details.
                currentUser.set(AdministratorUser.getInstance());
            }

            // Prefer the first non-blank connection principal over the OS user name
            String oasUser = null;
            if (projectLogon.getConnection() != null && projectLogon.getConnection().getPrincipals() != null) {
                for (String principal : projectLogon.getConnection().getPrincipals()) {
                    if (!StringUtils.isBlankOrNull(principal)) {
                        oasUser = principal;
                        break;
                    }
                }
            }
            // user.name is read every time but only kept when no principal qualified, for example
            // when there is no connection or every principal is blank.
            String name = System.getProperty("user.name");
            if (oasUser != null) {
                name = oasUser;
            }
            currentUser.setUserName(name);
        }
    }
}
