/*
 * Collects preference editors into one preferences dialog and offers a restart afterwards when one
 * is needed. runWithEvent creates a tag data store for the current project and fills a list, first
 * with fixed panels and then with editors registered in PreferenceManager. It shows the dialog and
 * disposes the store in a finally block. The store is shared with the virtualization panel, so it
 * must outlive the dialog. run passes a null event, which is never read.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.preferences.AppLauncherPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.ConsolePreferences;
import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.JGitSettingsPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.MessageComparisonPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.MessagePreferences;
import com.talnoro.ghTester.gui.workspace.preferences.RecordingPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.SchemaPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.ServerSettingsPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.TestEditorPreferences;
import com.talnoro.ghTester.gui.workspace.preferences.VirtualizationPreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.licence.Product;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.preferences.PreferencesDialog;
import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.restart.RestartDialog;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * preferences action for GHTester
 *
 */
public class WorkspacePreferencesAction extends Action {

    private final GHTesterWorkspace workspace;
    private final IWorkbenchWindow workbenchWindow;

    /**
     * Constructor
     *
     */
    public WorkspacePreferencesAction(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow) {
        super();
        this.workspace = workspace;
        this.workbenchWindow = workbenchWindow;
        setText(GHMessages.WorkspacePreferencesAction_preference);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/toolbox.gif").getImage())); //$NON-NLS-1$
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);
        setToolTipText(GHMessages.WorkspacePreferencesAction_preference);
        setGuideAccessibleName("preferences"); //$NON-NLS-1$
    }

    @Override
    public void runWithEvent(ActionEvent e) {
        // A new store is created on each run and owned by this method; only the virtualization
        // panel receives it.
        TagDataStore store = new ProjectTagDataStore(workspace.getProject());
        try {
            // An ArrayList keeps insertion order, so the dialog receives the fixed panels before
            // any plugin-supplied editors.
            Collection<IPreferencesEditor> list = new ArrayList<IPreferencesEditor>();
            addStaticPreferencePanels(list, store);
            addPluginPreferencePanels(list);
            showPreferences(list);
        } finally {
            // Disposal runs only after showPreferences returns, whether normally or through an
            // exception thrown while building the list or showing the dialog.
            store.dispose();
        }
    }

    @Override
    public void run() {
        runWithEvent(null);
    }

    private void showPreferences(final Collection<IPreferencesEditor> list) {
        PreferencesDialog dialog = new PreferencesDialog(workbenchWindow.getFrame(), list);
        GeneralGUIUtils.centreOnParent(dialog, workbenchWindow.getFrame());
        dialog.setVisible(true);
        // A cancelled dialog skips the restart check entirely, so restart is offered only for
        // accepted changes that report a restart requirement.
        if (!dialog.wasCancelled()) {
            if (dialog.restartRequired()) {
                // If we modified the preferences, user might need to restart
                new RestartDialog(workbenchWindow, dialog.getRestartContributors());
            }
        }
    }

    /**
     * Adds editors in the order of the IDs PreferenceManager returns. A null ID list adds nothing,
     * and an ID whose editor lookup gives null is skipped. Repeated IDs or editors are not
     * filtered.
     */
    private void addPluginPreferencePanels(final Collection<IPreferencesEditor> list) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        final List<String> preferenceGroupIDs = preferenceManager.getPreferenceEditorIDs();

        if (preferenceGroupIDs != null) {
            for (final String preferenceGroupID : preferenceGroupIDs) {
                final IPreferencesEditor preferenceEditor = preferenceManager.getPreferenceEditor(preferenceGroupID);
                if (preferenceEditor != null) {
                    list.add(preferenceEditor);
                }
            }
        }
    }

    /**
     * Adds the built-in panels in a fixed order: 12 entries normally, or 11 when the product was
     * started from a container.
     */
    private void addStaticPreferencePanels(Collection<IPreferencesEditor> list, TagDataStore store) {
        list.add(new GeneralPreferences());
        list.add(new LookAndFeelPreferences());
        list.add(new ServerSettingsPreferences());
        // The JGit settings panel is left out when the product reports it was started from a
        // container.
        if (!Product.getProduct().startedFromContainer()) {
            list.add(new JGitSettingsPreferences());
        }
        // The schema and test editor panels are built from the workspace's current project, so
        // each run picks up whichever project is current at that time.
        list.add(new SchemaPreferences(workspace.getProject().getSchemaProvider()));
        list.add(new MessagePreferences());
        list.add(new ConsolePreferences());
        list.add(new RecordingPreferences());
        list.add(new MessageComparisonPreferences());
        list.add(new TestEditorPreferences(workspace.getProject()));
        list.add(new VirtualizationPreferences(store));
        list.add(new AppLauncherPreferences(UserProfile.getInstance()));
    }
}
