/*
 * Shows an OK/Cancel dialog for editing a project's settings, checks and if needed redoes the
 * logon while the dialog is still open, and then writes the accepted values into the project
 * definition and the project's workspace file as XML. Every openProjectProperties overload ends in
 * the Component variant. That variant's OK listener either uses the panel's cached credentials or
 * calls X_performLogon. Once the dialog closes without being cancelled, X_save copies the panel's
 * values, calls saveProjectProperties, notifies the project and updates the rule cache base
 * directory. Any logon happens before anything is persisted.
 */
package com.talnoro.ghTester.gui.project.actions;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.project.ProjectPropertiesPanel;
import com.talnoro.ghTester.gui.workspace.DialogLogonParameterFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.OperationCanceledException;

public class ProjectPropertiesAction {

    /**
     * Opens the dialog with no guide context.
     */
    public static void openProjectProperties(final IWorkbenchWindow workbenchWindow, final String setting, final Project project) {
        openProjectProperties(workbenchWindow, setting, project, null);
    }

    /**
     * Uses the workbench window's frame as the dialog parent.
     */
    public static void openProjectProperties(final IWorkbenchWindow workbenchWindow, final String setting, final Project project, final GuideContext guideContext) {
        openProjectProperties(workbenchWindow.getFrame(), setting, project, guideContext);
    }

    /**
     * The setting argument picks which section the panel shows first. The wasCancelled check below
     * relies on setVisible returning only after the dialog has closed.
     */
    public static void openProjectProperties(final Component parent, final String setting, final Project project, final GuideContext guideContext) {

        final ProjectPropertiesPanel propertiesPanel = new ProjectPropertiesPanel(project);
        propertiesPanel.setSettingVisible(setting);
        final GHGenericDialog dialog = new GHGenericDialog(parent, GHMessages.ProjectPropertiesAction_projectSetting, GHGenericDialog.OK_CANCEL, true);
        dialog.enableGuideAccessibleRegistration();
        dialog.setGuideAccessibleRootName("projectSettings");//$NON-NLS-1$

        // Without a guide context the dialog is still registered for guide access but gets no
        // guide model.
        if (guideContext != null) {
            dialog.setGuideModel(guideContext.getGuideModel());
        }

        dialog.addOkListener(new GHGenericDialog.OkListener() {

            @Override
            public boolean onOk(final GHGenericDialog dialog, final List<String> errors) {
                if (!propertiesPanel.isPasswordValid()) {
                    errors.add(GHMessages.ProjectPropertiesAction_theSpecPWD);
                    return false;
                }

                // When the panel holds cached credentials with logon parameters, no new logon is
                // made; the cached parameters and access token are put on the project directly.
                if (propertiesPanel.getCachedCredentials() != null
                        && propertiesPanel.getCachedCredentials().getLogonParameters() != null) {
                    // Cached credentials are used for the logon, so no LDAP permissions factory is applied
                    PermissionsSettings settings = propertiesPanel.getPermissionsSettings();
                    // The permissions settings are written back to the panel so that X_save later
                    // persists the changed factory id.
                    settings.setLdapPermissionsFactoryId("rtcp.permissions.factory.none");
                    propertiesPanel.setPermissionsSettings(settings);

                    ProjectLogonParameters plp = propertiesPanel.getCachedCredentials().getLogonParameters();
                    final String accessToken = propertiesPanel.getCachedCredentials().getAccessToken();
                    project.getProjectDefinition().setAccessToken(accessToken);
                    project.setProjectLogon(new ProjectLogon(plp));

                    return true;
                }

                // Otherwise a logon is attempted only if the permissions or server settings differ
                // from the saved ones.
                return X_performLogon(dialog, project, propertiesPanel.getPermissionsSettings(), propertiesPanel.getServerSettings());
            }
        });

        dialog.getContentPane().add(propertiesPanel, BorderLayout.CENTER);
        dialog.pack();
        // The packed width is kept and the height is set to four fifths of the screen height in
        // integer arithmetic, for example 1080 gives 4320 / 5 = 864 pixels.
        dialog.setSize(dialog.getWidth(), ((int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 4 / 5));

        GeneralGUIUtils.centreOnParent(dialog, parent);
        dialog.setVisible(true);
        // A cancelled dialog saves nothing, but a logon already set during OK stays on the
        // project.
        if (!dialog.wasCancelled()) {
            X_save(parent, project, propertiesPanel);
        }
    }

    /**
     * A missing original always counts as a change. Trust store path and Active Directory trust
     * mode count only when both sides are non-null, so a change to or from null is not detected.
     * Host, port and factory id are compared by calling equals on the new values, so those must be
     * non-null.
     */
    private static boolean X_permissionsSettingsChanged(final PermissionsSettings original, final PermissionsSettings newSettings) {

        if (original == null) {
            return true;
        }

        if ((original.getTrustStorePath() != null && newSettings.getTrustStorePath() != null) && !original.getTrustStorePath().equals(newSettings.getTrustStorePath())) {
            return true;
        }

        if ((original.getActiveDirectoryTrustMode() != null && newSettings.getActiveDirectoryTrustMode() != null) && !original.getActiveDirectoryTrustMode().equals(newSettings.getActiveDirectoryTrustMode())) {
            return true;
        }

        // The three comparisons are combined with |=, so a difference in any one of them reports a
        // change.
        boolean changed = !newSettings.getHost().equals(original.getHost());
        changed |= !newSettings.getPort().equals(original.getPort());
        changed |= !newSettings.getLdapPermissionsFactoryId().equals(original.getLdapPermissionsFactoryId());

        return changed;

    }

    /**
     * A missing original counts as a change; otherwise only the server URL is compared, and the
     * new URL must be non-null.
     */
    private static boolean X_serverSettingsChanged(final ServerSettings original, final ServerSettings newSettings) {

        if (original == null) {
            return true;
        }

        boolean changed = !newSettings.getGhServerUrl().equals(original.getGhServerUrl());

        return changed;

    }

    /**
     * Returns true without a logon when nothing relevant changed. A successful logon replaces the
     * project's logon. A failed logon shows the error, logs it and returns false, which keeps the
     * dialog open.
     */
    private static boolean X_performLogon(final GHGenericDialog dialog, final Project project, final PermissionsSettings newPermissionsSettings, final ServerSettings newServerSettings) {

        if (X_permissionsSettingsChanged(project.getProjectDefinition().getPermissionsSettings(), newPermissionsSettings) ||
                X_serverSettingsChanged(project.getProjectDefinition().getServerSettings(), newServerSettings)) {


            // The factory is parented to the dialog's window so that any credential prompts appear
            // over the dialog. The finally block disposes of it on every path.
            DialogLogonParameterFactory lpf = new DialogLogonParameterFactory(GeneralGUIUtils.getWindowForParent(dialog));

            try {
                final ProjectLogon logon = ProjectLogon.performLogon(project.getProjectDefinition(), newPermissionsSettings, newServerSettings, lpf, project);
                project.setProjectLogon(logon);
                return true;
            } catch (final ProjectLogon.ProjectLogonException ple) {
                JOptionPane.showMessageDialog(GeneralGUIUtils.getWindowForParent(dialog), ple.getMessage(), GHMessages.ProjectLogon_couldNotLogon, JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(ProjectPropertiesAction.class.getName()).log(Level.WARNING, "Logon failed after permissons/server settings changed", ple);//$NON-NLS-1$
                return false;
            } catch (final OperationCanceledException e) {
                // logon cancelled by the user
            } finally {
                lpf.dispose();
            }

            // Reached only when the user cancels the logon, so the OK is rejected without an error
            // message.
            return false;
        }

        return true;
    }

    /**
     * Runs only after a confirmed OK. applyChanges is called before any panel values are read.
     */
    private static void X_save(final Component parent, final Project project, final ProjectPropertiesPanel propertiesPanel) {

        propertiesPanel.applyChanges();

        ProjectDefinition def = project.getProjectDefinition();
        // A null permissions value from the panel keeps the definition's existing permissions
        // settings.
        if (propertiesPanel.getPermissionsSettings() != null) {
            def.setPermissionsSettings(propertiesPanel.getPermissionsSettings());
        }

        def.setName(propertiesPanel.getProjectName());
        def.setDomain(propertiesPanel.getDomain());
        def.setOwner(propertiesPanel.getProjectOwner());
        def.setExternalDocumentationPrefix(propertiesPanel.getExternalDocumentationPrefix());
        def.setRulesCacheFileURI(propertiesPanel.getRuleCacheFileURI());
        def.setCertificateAuthority(propertiesPanel.getCertificateAuthority());
        AuthenticationManager.setInbuiltCertificateAuthorityFileNames(null);

        def.setComments(propertiesPanel.getProjectComments());

        def.setUpdateResultsDatabaseOnItemUpdate(propertiesPanel.isUpdateDatabaseOnItemUpdate());
        // The formats are copied field by field into the definition's existing settings object
        // instead of replacing it.
        DateTimeFormatterSettings settings = def.getDateTimeFormatterSettings();
        DateTimeFormatterSettings newSettings = propertiesPanel.getDateTimeFormatterSettings();
        settings.setDateFormat(newSettings.getDateFormat());
        settings.setTimeFormat(newSettings.getTimeFormat());
        settings.setDateTimeFormat(newSettings.getDateTimeFormat());
        settings.setSmallDateFormat(newSettings.getSmallDateFormat());
        settings.setSmallTimeFormat(newSettings.getSmallTimeFormat());
        settings.setSmallDateTimeFormat(newSettings.getSmallDateTimeFormat());
        // Persisting happens before the server-settings event fires, so listeners see a definition
        // that has already been written.
        saveProjectProperties(parent, project);


        project.fireProjectServerSettingsChanged();

        // The rule cache registry is updated only for a non-blank URI. A URISyntaxException is
        // logged and leaves the registry's base directory unchanged.
        if (StringUtils.isNotBlank(propertiesPanel.getRuleCacheFileURI())) {
            try {
                RuleCacheRegistry.getInstance().setBaseDirectory(RuleCacheUtils.getBaseDirectory(new ProjectTagDataStore(project), propertiesPanel.getRuleCacheFileURI()));
            } catch (final URISyntaxException exception) {
                Logger.getLogger(ProjectPropertiesAction.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Marks the definition as changed first and clears the flag only after a successful write. If
     * the write is skipped or fails, the definition stays marked as changed.
     */
    public static void saveProjectProperties(final Component parent, final Project project) {
        project.getProjectDefinition().setHasChanged(true);
        OutputStream os = null;
        try {
            IFile projectResource = project.getProjectResource();
            // A read-only project file is not written; the user gets a warning that the settings
            // were not persisted.
            if (!projectResource.isReadOnly()) {
                SimpleXMLConfig config = new SimpleXMLConfig();
                project.getProjectDefinition().save(config);
                // The definition is serialised to XML bytes and written with force true and
                // keepHistory false, with no progress monitor.
                projectResource.setContents(new ByteArrayInputStream(config.saveToBytes()), true, false, null);
                project.getProjectDefinition().setHasChanged(false);
            } else {
                GeneralGUIUtils.showWarning(GHMessages.ProjectPropertiesAction_settingNotPersisted, parent);
            }
        } catch (Exception e) {
            // Any failure during serialisation or writing shows the same generic error dialog, and
            // the exception itself is not logged.
            GeneralGUIUtils.showError(GHMessages.ProjectPropertiesAction_anErrOccured, parent);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
