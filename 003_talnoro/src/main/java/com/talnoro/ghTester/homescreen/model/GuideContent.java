/*
 * Content that, when activated, loads the guide whose id comes from its config into the guide_view
 * and shows that view. A missing view, unknown guide id or invalid guide each end in an error
 * dialog, and only a loaded guide leads to a perspective switch.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.interactiveguides.GuideViewPart;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.GuideManager;
import com.talnoro.interactiveguides.GuideReferenceFactory;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class GuideContent extends RITContent {

    private final String guideId;

    public GuideContent(String id, String title, String description, Config config, String condition, Grouping grouping, FeedOptions options, URI imageUri, TileFormat tileFormat, Date updatedDate) {
        super(id, title, description, condition, config, grouping, options, imageUri, tileFormat, updatedDate);
        this.guideId = extractGuideId(config);
    }

    @Override
    public void doActivate() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        IWorkbenchPage page = window.getActivePage();
        // The view id must match the one the home perspective adds.
        IViewPart view = page.findView("guide_view");


        if (view == null) {
            GHOptionPane.showMessageDialog(window.getFrame(), GHMessages.GuideItem_unavailableGuideViewError,
                GHMessages.GuideItem_unavailableGuideViewErrorTitle, JOptionPane.ERROR_MESSAGE);
        } else if (GuideManager.INSTANCE.guideExists(guideId)) {
            // The view under guide_view must be a GuideViewPart for this cast to succeed.
            try {
                ((GuideViewPart) view).setGuide(guideId);
            } catch (GuideReferenceFactory.InvalidGuideException e) {
                GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e, MessageFormat.format(GHMessages.GuideItem_invalidGuideError, guideId)));
                // Returning here skips the perspective switch and showView, so a failed load
                // leaves the page unchanged.
                return;
            }
            // Unlike AccessibleContent, the switch is skipped when no perspective id is set.
            if (!StringUtils.isBlankOrNull(getPerspectiveId())) {
                PerspectiveSwitcher.doSwitch(page, getPerspectiveId());
            }
            // Brings the view forward after the switch so it is visible in the resulting
            // perspective.
            page.showView("guide_view");
        } else {
            // Reached when the guide manager does not know this id.
            GHOptionPane.showMessageDialog(
                window.getFrame(), MessageFormat.format(GHMessages.GuideItem_failedToFindGuideError, guideId),
                GHMessages.GuideItem_failedToFindGuideErrorTitle, JOptionPane.ERROR_MESSAGE);
        }

    }

    private static String extractGuideId(Config config) {
        // Returns null when the config has no guide child.
        Config child = config.getChild("guide");
        if (child != null) {
            return child.getString("id");
        }
        return null;
    }
}
