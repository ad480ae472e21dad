/*
 * Returns the localized automation server title, choosing between two messages by the current
 * product's isHCL check.
 */
package com.talnoro.ghTester.project.automationserver;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;

public class AutomationServerUtils {

    private AutomationServerUtils() {
        // don't
    }

    public static String getServerName() {
        return Product.getProduct().isHCL() ? GHMessages.AutomationServerUtils_titleHOS : GHMessages.AutomationServerUtils_titleRTAS;
    }
}
