/*
 * Builds and shows the application's about dialog from a push-button action. The constructor sets
 * the label, small icon, tooltip and guide name. Each run reads three build properties and
 * combines them with version constants, a larger icon and the system output console's document. It
 * then centres, packs and shows the dialog. run passes a null event to runWithEvent, which never
 * reads its argument, so both entry points behave the same.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.about.AboutBox;
import com.talnoro.common.BuildProperties;
import com.talnoro.common.Version;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * about box action
 *
 */
public class AboutAction extends Action {

    /**
     * Public path of the large icon passed to the dialog; it is a different image from the small
     * about.png set as the action's own icon.
     */
    public static final String GH_TESTER_ICON_PATH = "com/talnoro/ghTester/images/RIT_48.png";
    private final GHTesterWorkspace workspace;
    private final IWorkbenchWindow workbenchWindow;

    /**
     * Constructor
     *
     */
    public AboutAction(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow) {
        super();
        this.workspace = workspace;
        this.workbenchWindow = workbenchWindow;
        // The same message serves as both the label and the tooltip.
        setText(GHMessages.AboutAction_about);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/about.png").getImage())); //$NON-NLS-1$
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);
        setToolTipText(GHMessages.AboutAction_about);
        setGuideAccessibleName("about"); //$NON-NLS-1$
    }

    @Override
    public void runWithEvent(ActionEvent e) {
        String buildID = BuildProperties.getProperty("buildID"); //$NON-NLS-1$
        // The buildLabel property is kept in a variable named buildPluginID and passed as the
        // second-to-last argument.
        String buildPluginID = BuildProperties.getProperty("buildLabel"); //$NON-NLS-1$
        String buildDate = BuildProperties.getProperty("buildDate"); //$NON-NLS-1$

        // The version text is the marketing number followed by the release string in parentheses,
        // giving a form like "A (B)".
        AboutBox dialog = new AboutBox(workbenchWindow.getFrame(),
                                       new ImageIcon(GeneralGUIUtils.getIcon(GH_TESTER_ICON_PATH).getImage()),
                                       Version.APP_NAME, "2002, 2016", "2016, " + Version.COPYRIGHT_YEAR, //$NON-NLS-1$ //$NON-NLS-2$
                                       Version.MARKETING_VERSION_NUMBER + " (" + Version.RELEASE_VERSION_STRING + ")", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                                       workspace.getSysOutputConsole().getDocument(),
                                       buildDate, buildPluginID, buildID);
        // The dialog is centred against its own parent, the workbench frame it was created with.
        GeneralGUIUtils.centreOnParent(dialog, dialog.getParent());
        dialog.pack();
        dialog.setVisible(true);
    }

    @Override
    public void run() {
        runWithEvent(null);
    }
}
