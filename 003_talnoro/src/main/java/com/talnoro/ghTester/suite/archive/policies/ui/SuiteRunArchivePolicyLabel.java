/*
 * Shows the archive policy state as a small icon label and lets the user edit or clear it with the
 * mouse. The label registers with ArchivePolicyUserSettings as a listener; policyDefined and
 * policyCleared swap the icon and tooltip and enable or disable the clear action. The constructor
 * calls one of them once to match the stored state. A left double-click opens the edit dialog, and
 * the platform's popup trigger shows a menu with edit and clear items.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.icu.text.MessageFormat;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;

//This class displays the status of archive policies on the suite run.
public class SuiteRunArchivePolicyLabel extends JLabel implements ArchivePolicyListener
{
    /**
     * Public so the dialog can reuse the same image as its window icon.
     */
    public static String ICON_PATH_ON = "com/talnoro/ghTester/images/archivepolicy16.png"; //$NON-NLS-1$
    private static String ICON_PATH_OFF = "com/talnoro/ghTester/images/archivepolicy_disabled16.png"; //$NON-NLS-1$
    
    private final Icon m_onIcon;
    private final Icon m_offIcon;
    private final Action m_managerAction;
    private final Action m_clearAction;
    private final Project m_project;
    /**
     * Parent component passed to the edit dialog, taken from the workbench window.
     */
    private final JFrame m_frame;
    
    public SuiteRunArchivePolicyLabel(IWorkbenchWindow workbenchWindow, Project project)
    {
        m_frame = workbenchWindow.getFrame();
        m_project = project;
        // The icons are loaded before the actions are created, because both actions capture
        // m_onIcon at creation.
        m_onIcon = GeneralGUIUtils.getIcon(ICON_PATH_ON);
        m_offIcon = GeneralGUIUtils.getIcon(ICON_PATH_OFF);
        m_managerAction = X_createManagerAction();
        m_clearAction = X_createClearAction();
        
        setHorizontalAlignment(SwingConstants.CENTER);
        addMouseListener(X_createMouseListener());
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        
        ArchivePolicyUserSettings.getInstance().addArchivePolicyListener(this);
        
        // A null expiry means nothing is in effect, including a no-policy choice, so the label
        // starts in the off state in that case.
        Date policyDate = ArchivePolicyUserSettings.getInstance().getPolicyExpiresDate();
        Date inEffectDate = ArchivePolicyUserSettings.getInstance().getPolicyInEffectDate();
        if (policyDate == null)
        {
            policyCleared();
        }
        else
        {
            policyDefined(policyDate.getTime(), inEffectDate == null ? null : inEffectDate.getTime());
        }
    }
    
    private Action X_createClearAction()
    {
        // Clearing fires policyCleared back to this label, which disables this same action.
        return new AbstractAction(GHMessages.SuiteRunArchivePolicyLabel_clearSuiteRunArchivePolicy, m_onIcon)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ArchivePolicyUserSettings.getInstance().clearPolicyExpires();
            }
        };
    }
    
    private Action X_createManagerAction()
    {
        return new AbstractAction(GHMessages.SuiteRunArchivePolicyLabel_editSuiteRunArchivePolocy, m_onIcon)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                SuiteRunArchivePolicyDialog.setSuiteRunArchivePolicy(m_frame, m_project);
            }
        };
    }

    private MouseListener X_createMouseListener()
    {
        return new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // actionPerformed is called directly, so the action's enabled state is not
                // checked. Passing null is harmless because the action ignores its event, and
                // setSuiteRunArchivePolicy itself returns early when the prompt preference is off.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                {
                    m_managerAction.actionPerformed(null);
                }
            }
            // Both press and release are checked because the platform decides which of them
            // reports isPopupTrigger.
            @Override
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    // A new menu is built on every trigger, so the edit item's enabled state and
                    // tooltip follow the current prompt preference.
                    JPopupMenu popup = X_createContextMenu();
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
    }

    private JPopupMenu X_createContextMenu()
    {
        JPopupMenu popup = new JPopupMenu();
        
        JMenuItem item = new JMenuItem(m_managerAction);
        popup.add(item);
        //enable/disable item.
        if (WorkspacePreferences.getInstance().getPreference("Workspace.promptSuiteRunArchivePolicy", false) )
        {
            // The edit action is shared with the menu item, so its tooltip text changes together
            // with its enabled state.
            m_managerAction.setEnabled(true);
            m_managerAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteRunArchivePolicyLabel_setOrChangeCurrentSuite);
        }
        else
        {
            m_managerAction.setEnabled(false);
            m_managerAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteRunArchivePolicyLabel_turnOnSuiteRunArchivePolicies);
        }

        item = new JMenuItem(m_clearAction);
        popup.add(item);

        return popup;
    }
    
    private void setContent(Icon icon, String tooltip)
    {
        setIcon(icon);
        setToolTipText(tooltip);
        // 18 by 18 pixels: a 16-pixel icon plus 2, matching the 2-pixel left border set in the
        // constructor.
        setPreferredSize(new Dimension(16 + 2, 16 + 2));
    }
    
    @Override
    public void policyCleared()
    {
        String tooltip;
        // With prompting off, the tooltip points the user at turning policies on rather than
        // saying none is defined.
        if (WorkspacePreferences.getInstance().getPreference("Workspace.promptSuiteRunArchivePolicy", false) )
        {
            tooltip = GHMessages.SuiteRunArchivePolicyLabel_noSuiteRunArchivePolicyDefined;
        }
        else
        {
            tooltip = GHMessages.SuiteRunArchivePolicyLabel_turnOnSuiteRunArchivePolicies;
        }
        setContent(m_offIcon, tooltip);
        
        // Nothing to clear, so the clear menu item is greyed out.
        m_clearAction.setEnabled(false);
    }
    
    @Override
    public void policyDefined(Long policyExpiresDate, Long policyInEffectDate)
    {
        String tooltip;
        // A null expiry is the no-policy choice; the second line shows the in-effect moment when
        // one is known.
        if (policyExpiresDate == null)
        {
            tooltip = html(GHMessages.SuiteRunArchivePolicyLabel_2,
                           policyInEffectDate == null
                               ? GHMessages.SuiteRunArchivePolicyLabel_3
                               : MessageFormat.format(GHMessages.SuiteRunArchivePolicyLabel_4, new Object[]{new Date(policyInEffectDate)}));
        }
        else
        {
            // A negative expiry selects a different first-line message than a real date does.
            tooltip = html(policyExpiresDate < 0
                               ? GHMessages.SuiteRunArchivePolicyLabel_5
                               : MessageFormat.format(GHMessages.SuiteRunArchivePolicyLabel_6, new Object[]{new Date(policyExpiresDate)}),
                           policyInEffectDate == null
                               ? GHMessages.SuiteRunArchivePolicyLabel_7
                               : MessageFormat.format(GHMessages.SuiteRunArchivePolicyLabel_8, new Object[]{new Date(policyInEffectDate)}));
        }
        setContent(m_onIcon, tooltip);
        
        m_clearAction.setEnabled(true);
    }
    
    private static String html(String line1, String line2)
    {
        // Both lines are HTML-escaped so message text cannot break the markup, and the br tag puts
        // them on two lines of the tooltip.
        return new StringBuilder("<html>")//$NON-NLS-1$
                    .append(StringEscapeUtils.escapeHtml(line1))
                    .append("<br>")//$NON-NLS-1$
                    .append(StringEscapeUtils.escapeHtml(line2))
                    .toString();
    }

}
