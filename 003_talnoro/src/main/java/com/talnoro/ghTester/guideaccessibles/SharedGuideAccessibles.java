/*
 * Registers a single guide action, under the key com.talnoro.ghTester.openrtcp, that opens the
 * active project's server URL in the default browser. The action is always enabled. It resolves
 * the project from the active workbench page input each time it is performed. Any exception from
 * that lookup or from the browser launch is logged at ERROR level instead of reaching the guide.
 */
package com.talnoro.ghTester.guideaccessibles;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleExtensions;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleRegistry;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareAction;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

public class SharedGuideAccessibles implements GuideAccessibleExtensions {

    @Override
    public void registerExtensions(GuideAccessibleRegistry guideAccessibleRegistry) {
        guideAccessibleRegistry.add("com.talnoro.ghTester.openrtcp", new GuideAccessible(new OpenRTCP()));
    }

    private static class OpenRTCP implements GuideAwareAction {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void perform(GuideContext context) {
            try {
                // Resolving the URL inside the try means failures in the project lookup are logged
                // the same way as launch failures.
                ApplicationLauncher.launchDefaultBrowser(getRtcpUrl());
            } catch (Exception ale) {
                LoggerFactory.getLogger(this.getClass()).log(Level.ERROR, ale, null);
            }
        }

        private String getRtcpUrl() {
            // Looked up on each perform, so the URL follows whichever project is open in the
            // active page at that moment.
            Project project = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput().getAdapter(Project.class);
            return project.getProjectDefinition().getGHServerURL();
        }
    }
}
