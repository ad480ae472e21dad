/*
 * Switches the workspace editor view to the business view by writing "businessView" to the shared
 * Workspace.currentEditorView preference. The action also registers as a listener on that
 * preference, so its checked state follows the value whenever any code changes it. That includes
 * TechnicalViewAction writing the other value.
 */
package com.talnoro.ghTester.gui.workspace.views;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class BusinessViewAction extends Action implements WorkspacePreferencesListener {

    public static final String ID = "com.talnoro.ghtester.gui.workspace.businessviewaction";

    public static final String LABEL = GHMessages.BusinessViewAction_businessView;

    public static final String PATH = "com/talnoro/ghTester/images/business.png";

    public static final String DESCRIPTION = GHMessages.BusinessViewAction_switchToBusinessView;

    public BusinessViewAction() {
        setId(ID);
        setText(LABEL);
        setToolTipText(DESCRIPTION);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
        // Checked only when the stored view is exactly businessView; a missing or blank value
        // leaves it unchecked, matching TechnicalViewAction treating that case as technical.
        setChecked("businessView".equals(WorkspacePreferences.getInstance().getPreference("Workspace.currentEditorView")));
        setGuideAccessibleName("businessview");

        // Listening is what keeps the checked state in step after either view action runs.
        WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);

        setEnabled(true);
    }

    public int getStyle() {
        return 2;
    }

    @Override
    public void run() {
        // The event is null because runWithEvent never reads it.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        // Only the preference is written here; the checked state changes afterwards through
        // preferencesChanged.
        WorkspacePreferences.getInstance().setPreference("Workspace.currentEditorView", "businessView");
    }

    @Override
    public void preferencesChanged(WorkspacePreferencesEvent event) {
        setChecked("businessView".equals(event.getPreferences().getPreference("Workspace.currentEditorView")));
    }
}
