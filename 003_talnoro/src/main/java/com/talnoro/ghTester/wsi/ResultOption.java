/*
 * Optional detail flags for the WS-I report, each with a localized label. The report generator
 * turns the presence of each constant in the settings' option set into the matching show flag on
 * the analyzer.
 */
package com.talnoro.ghTester.wsi;

import com.talnoro.ghTester.nls.GHMessages;

public enum ResultOption implements HasDisplayName{
    ShowMessageEntry(GHMessages.ResultOption_showMessageEntry),
    ShowAssertionDescription(GHMessages.ResultOption_showAssertionDescription),
    ShowFailureMessage(GHMessages.ResultOption_showFailureMessage),
    ShowFailureDetail(GHMessages.ResultOption_showFailureDetail);
    private final String displayName;
    private ResultOption(String pDisplayName){
        this.displayName=pDisplayName;
    }
    @Override
    public String getDisplayName() {
        return displayName;
    }
}
