/*
 * Content that, when activated, looks up a guide accessible by the id read from its config and
 * runs it, switching to the content's perspective first; an unregistered id yields an error dialog
 * instead.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleRegistry;
import com.talnoro.swing.ui.GHOptionPane;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class AccessibleContent extends RITContent {

    private final String accessibleId;

    public AccessibleContent(String id, String title, String description, Config config, String condition, Grouping grouping, FeedOptions options, URI imageUri, TileFormat tileFormat, Date updatedDate) {
        // The superclass takes condition before config, the reverse of this constructor's
        // parameter order.
        super(id, title, description, condition, config, grouping, options, imageUri, tileFormat, updatedDate);
        this.accessibleId = extractAccessibleId(config);
    }

    @Override
    public void doActivate() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        GuideAccessible accessible = GuideAccessibleRegistry.INSTANCE.get(accessibleId);
        // A missing registration shows an error dialog naming the id and leaves the perspective
        // unchanged.
        if (accessible == null) {
            GHOptionPane.showMessageDialog(window.getFrame(), MessageFormat.format(GHMessages.AccessibleContent_0, accessibleId), GHMessages.AccessibleContent_1, JOptionPane.ERROR_MESSAGE);
        } else {
            // The perspective switch happens before perform is called, with no check for a blank
            // perspective id.
            PerspectiveSwitcher.doSwitch(window.getActivePage(), getPerspectiveId());
            accessible.perform(null);
        }
    }

    private static String extractAccessibleId(Config config) {
        // Returns null when the config has no accessible child.
        Config child = config.getChild("accessible");
        if (child != null) {
            return child.getString("id");
        }
        return null;
    }

}
