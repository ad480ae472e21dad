/*
 * Declares a source of Swing actions for a user, together with the action and test resource ids,
 * workspace, workbench page and window those actions can draw on.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import java.util.List;

import javax.swing.Action;

public interface UserActionFactory {

    List<Action> createUserActions();

    String getActionResourceId();

    String getTestResourceId();

    GHTesterWorkspace getWorkspace();

    IWorkbenchPage getPage();

    IWorkbenchWindow getWindow();
}
