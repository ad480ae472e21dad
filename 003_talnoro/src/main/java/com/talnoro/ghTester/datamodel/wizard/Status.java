/*
 * Lists the row statuses used in the mapping table, each paired with a message text and an icon
 * path.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.ghTester.nls.GHMessages;

public enum Status {
    EXISTS(GHMessages.Status_alreadyExist, "com/talnoro/a3/a3GUI/images/pass.gif"),
    IGNORE(GHMessages.Status_ignored, "com/talnoro/ghTester/images/warning.gif"),
    NEW(GHMessages.Status_new, "com/talnoro/ghTester/images/arrow_right_green.png"),
    FILTER(GHMessages.Status_filter, "com/talnoro/a3/a3GUI/images/filter.gif"),
    VALIDATE(GHMessages.Status_validate, "com/talnoro/a3/a3GUI/images/allvalue.gif");

    private String displayText;
    private String iconPath;

    Status(String displayText, String iconPath){
        this.displayText = displayText;
        this.iconPath = iconPath;
    }

    public String getDisplayText(){
        return displayText;
    }

    public String getIconPath(){
        return iconPath;
    }
    
    /**
     * Only IGNORE counts as disabled; StatusRenderer uses this to grey the status cell.
     */
    public boolean isEnabled() {
        return this != IGNORE;
    }
}
