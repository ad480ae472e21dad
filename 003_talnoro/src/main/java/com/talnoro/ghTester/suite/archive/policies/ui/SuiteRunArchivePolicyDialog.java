/*
 * Shows a dialog for choosing the archive policy of suite runs and turns the user's choice into
 * settings in ArchivePolicyUserSettings. A SuiteRunArchivePolicyPanel editor sits in the centre
 * under a banner, and m_buttonType records which button closed the dialog.
 * getSuiteRunArchivePolicy runs before a suite: it returns a policy still in effect, or prompts
 * and returns the chosen expiry, and throws if the user cancels. setSuiteRunArchivePolicy edits
 * the policy outside a run and applies it only on OK.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SuiteRunArchivePolicyDialog extends GHGenericDialog
{
    public static final String ICON_PATH = "com/talnoro/ghTester/images/archivepolicy32.png"; //$NON-NLS-1$
    private SuiteRunArchivePolicyPanel m_editor;

    /**
     * Stays Other when the dialog closes without onOK or onCancel, such as through the extra
     * run-with-policy button, which only disposes the dialog.
     */
    private ButtonType m_buttonType = ButtonType.Other;
    //used for the moment when the user did nothing, but the dlg is displayed by the product.
    private enum ButtonType
    {
        Other, OK, Cancel
    }
    
    private SuiteRunArchivePolicyDialog(Window parent, Project project, boolean showDontShowAgain)
        throws HeadlessException
    {
        super(parent, GHMessages.SuiteRunArchivePolicyDialog_suiteRunArchivePolicy, OK_CANCEL, true);
        
        X_initUI(project, showDontShowAgain);

        pack();
        setLocationRelativeTo(parent);
    }
    
    private void X_initUI(Project project, boolean showDontShowAgain)
    {
        // The window icon uses the label's 16-pixel image, while the banner uses the 32-pixel
        // ICON_PATH.
        ImageIcon icon = GeneralGUIUtils.getIcon(SuiteRunArchivePolicyLabel.ICON_PATH_ON);
        if (icon != null)
        {
            setIconImage(icon.getImage());
        }
        
        add(X_buildBannerPanel(), BorderLayout.NORTH);

        add(X_createCenterPanel(project, showDontShowAgain), BorderLayout.CENTER);
    }

    private Component X_buildBannerPanel()
    {
        return createBannerPannel();
    }

    @Override
    protected void onOK()
    {
        // The button type is recorded after the superclass handles the click. Callers read it only
        // once setVisible has returned.
        super.onOK();
        m_buttonType = ButtonType.OK;
    }
    
    @Override
    protected void onCancel()
    {
        super.onCancel();
        m_buttonType = ButtonType.Cancel;
    }

    /**
     * Static and free of instance state, so the banner can be built without a dialog.
     */
    static JComponent createBannerPannel()
    {
        BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
        bannerBuilder.title(GHMessages.SuiteRunArchivePolicyDialog_defineSuiteRunArchivePolicy);
        bannerBuilder.text(GHMessages.SuiteRunArchivePolicyDialog_chooseWhenSuiteRunRemoved);
        bannerBuilder.iconPath(ICON_PATH);
        return bannerBuilder.build();
    }

    private JPanel X_createCenterPanel(Project project, boolean showDontShowAgain)
    {
        m_editor = new SuiteRunArchivePolicyPanel(project, showDontShowAgain);
        return m_editor.getComponent();
    }
    
//------------------------------------------------------------------------------------------------------------------------
//  static methods - launch the dlg
//------------------------------------------------------------------------------------------------------------------------
    public static Date getSuiteRunArchivePolicy(Component parent, Project project) throws Exception
    {
        Date policyDate = null;
        // Each check that fails leaves policyDate null for the caller. This covers a test run
        // already active, the prompt preference being off, or the no-policy flag being set.
        if ( ! TestCycleManager.getInstance().isTestRunActive()) 
        {
            if (WorkspacePreferences.getInstance().getPreference("Workspace.promptSuiteRunArchivePolicy", false) )
            {
                if ( ! ArchivePolicyUserSettings.getInstance().isNoPolicyInEffect() )
                {
                    //see if some policy is in effect.
                    policyDate = ArchivePolicyUserSettings.getInstance().getPolicyExpiresDate();
                    // The user is prompted only when no policy is still in effect; otherwise that
                    // policy's expiry is returned without showing anything.
                    if (policyDate == null)
                    {
                        final SuiteRunArchivePolicyDialog dlg;
                        dlg = new SuiteRunArchivePolicyDialog(SwingUtilities.getWindowAncestor(parent), project, true);
                        // The extra button, inserted first on the right side, only disposes the
                        // dialog, so m_buttonType stays Other and the editor's current settings
                        // are used.
                        JButton runWithPolicy = new JButton(GHMessages.SuiteRunArchivePolicyDialog_runWithPolicy);
                        runWithPolicy.setToolTipText(GHMessages.SuiteRunArchivePolicyDialog_useCurrentPolicySettings);
                        runWithPolicy.addActionListener(new ActionListener()
                        {
                            @Override
                            public void actionPerformed(ActionEvent e)
                            {
                                dlg.dispose();
                            }
                        });
                        dlg.getDialogButtonPanel().addToRightSideAt(runWithPolicy, 0);
                        // OK is relabelled to mean running with no policy, so choosing it stores a
                        // no-policy setting rather than the edited date.
                        dlg.getOKButton().setText(GHMessages.SuiteRunArchivePolicyDialog_runWithNoPolicy);
                        dlg.getOKButton().setToolTipText(GHMessages.SuiteRunArchivePolicyDialog_keepResultsOfSuiteUntilManaullyDelted);
                        dlg.getCancelButton().setToolTipText(GHMessages.SuiteRunArchivePolicyDialog_doNotRunSuite);

                        dlg.setVisible(true);
                        switch (dlg.m_buttonType)
                        {
                            case OK:
                            {
                                // A null date records the no-policy choice, and policyDate stays
                                // null for the caller.
                                dlg.m_editor.applyFuturePolicySettings(null);
                                break;
                            }
                            case Other:
                                // Saves the editor's preferences, then applies and returns its
                                // expiration date. If that date is null, nothing is applied and
                                // the method returns null.
                                dlg.m_editor.savePreferences();
                                Long date = dlg.m_editor.getExpirationDate();
                                if (date != null)
                                {
                                    policyDate = new Date(date);
                                    dlg.m_editor.applyFuturePolicySettings(date);
                                }
                                break;
                            case Cancel:
                                // Cancel stops the suite run by throwing, which also skips the
                                // don't-show-again step below.
                                throw new Exception("Operation was canceled by the user."); //$NON-NLS-1$
                        }
                        if (dlg.m_buttonType != ButtonType.Cancel && dlg.m_editor.isDontShowAgain())
                        {
                            // ArchivePolicyUserSettings listens for this preference and clears its
                            // stored policy keys when it turns off.
                            WorkspacePreferences.getInstance().setPreference("Workspace.promptSuiteRunArchivePolicy", false);
                        }
                    }
                }
            }
        }
        return policyDate;
    }
    
    public static void setSuiteRunArchivePolicy(Component parent, Project project)
    {
        // Does nothing while the prompt preference is off; the label's context menu also disables
        // its edit item in that case.
        if (WorkspacePreferences.getInstance().getPreference("Workspace.promptSuiteRunArchivePolicy", false) )
        {
            Date policyDate = ArchivePolicyUserSettings.getInstance().getPolicyExpiresDate();
            final SuiteRunArchivePolicyDialog dlg;
            // Built without the don't-show-again option, and prefilled with the expiry still in
            // effect, if there is one.
            dlg = new SuiteRunArchivePolicyDialog(SwingUtilities.getWindowAncestor(parent), project, false);
            if (policyDate != null)
            {
                dlg.m_editor.setPolicyDate(policyDate);
            }
            dlg.setVisible(true);
            // Cancel, or any other way of closing, leaves the stored settings unchanged.
            if (dlg.m_buttonType == ButtonType.OK)
            {
                dlg.m_editor.savePreferences();
                dlg.m_editor.applyFuturePolicySettings(dlg.m_editor.getExpirationDate());
            }
        }
    }

}
