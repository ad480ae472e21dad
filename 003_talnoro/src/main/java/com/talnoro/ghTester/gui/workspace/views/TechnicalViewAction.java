/*
 * Selects the technical view by writing "technicalView" to Workspace.currentEditorView, and treats
 * technical as the default view. When constructed, the action is checked if the preference is
 * technicalView, null or blank. In the null or blank case it also stores technicalView, so the
 * saved preference matches what the toggle shows. After that it keeps its checked state in step
 * with the preference as a listener, like BusinessViewAction.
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

public class TechnicalViewAction extends Action implements WorkspacePreferencesListener {

    public static final String ID = "com.talnoro.ghtester.gui.workspace.technicalviewaction";

    public static final String LABEL = GHMessages.TechnicalViewAction_techView;

    public static final String PATH = "com/talnoro/ghTester/images/technical.png";

    public static final String DESCRIPTION = GHMessages.TechnicalViewAction_switchTechView;

    public TechnicalViewAction( ) {
        setId(ID);
        setText(LABEL);
        setToolTipText(DESCRIPTION);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
        String preference = WorkspacePreferences.getInstance().getPreference("Workspace.currentEditorView");
        // A stored value of "  " trims to empty, so the action starts checked just as it does for
        // technicalView or no value at all.
        setChecked("technicalView".equals(preference) || preference == null || preference.trim().equals(""));
        setGuideAccessibleName("technicalview");

        // This write happens before the action registers as a listener, so its own
        // preferencesChanged is not yet attached to hear it.
        if (preference == null || preference.trim().equals("")) {
            WorkspacePreferences.getInstance().setPreference("Workspace.currentEditorView", "technicalView");
        }

        WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);

        setEnabled(true);
    }

    public int getStyle() {
        return 2;
    }

    @Override
    public void run() {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        WorkspacePreferences.getInstance().setPreference("Workspace.currentEditorView", "technicalView");
    }

    @Override
    public void preferencesChanged(WorkspacePreferencesEvent event) {
        // Unlike the constructor, this test is exact equality, so a later null or blank value
        // unchecks the action.
        setChecked("technicalView".equals(event.getPreferences().getPreference("Workspace.currentEditorView")));
    }
}
