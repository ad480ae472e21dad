/*
 * Defines the find-file workbench action, labelled from GHMessages with the find.png icon and
 * bound through the base class to the given workspace and window.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.WorkspaceFactoryAction;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;

/**
 * Find file action; it is always disabled and does nothing.
 *
 */
public class FindAction extends WorkspaceFactoryAction
{
  public FindAction(final GHTesterWorkspace workspace, IWorkbenchWindow window)
  {
    super(GHMessages.FindAction_findFile, "com/talnoro/ghTester/images/find.png", workspace, window); //$NON-NLS-1$
    // Swing will not fire a disabled action from the components bound to it.
    setEnabled(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e)
  {
  }
}
