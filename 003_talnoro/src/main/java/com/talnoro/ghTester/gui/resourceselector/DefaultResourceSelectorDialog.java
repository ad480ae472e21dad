/*
 * Ready-to-use resource selector dialog: it passes its arguments to ResourceSelectorDialog and
 * then calls build with the parent window, so the dialog is already built when the constructor
 * returns.
 */
package com.talnoro.ghTester.gui.resourceselector;

import com.talnoro.ghTester.project.core.Project;

import java.awt.Window;

/**
 * The default resource selector dialog.
 */
public class DefaultResourceSelectorDialog extends ResourceSelectorDialog {
    private static final long serialVersionUID = 1L;

    public DefaultResourceSelectorDialog(Window parent,
                                         Project project,
                                         ResourceSelectionTarget resourceTarget,
                                         String[] subFolders
    ) {
        super(parent, project, resourceTarget, subFolders);        
        build(parent);
    }
}
