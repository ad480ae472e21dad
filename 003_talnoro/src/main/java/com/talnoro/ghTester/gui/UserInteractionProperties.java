package com.talnoro.ghTester.gui;

import com.talnoro.fieldactions.FieldActionGroup;

/**
 * Plain holder for user interaction settings. It does no validation; every value is stored as
 * given.
 */
public class UserInteractionProperties {
    private String m_displayText;
    private boolean m_requestDetails = false;

    /**
     * The panel writes 0 when the timeout field is empty or not a number.
     */
    private int m_timeOut = 0;
    /**
     * -1 means no reply choice; the panel otherwise writes 2 (ok/cancel) or 0 (yes/no/cancel).
     */
    private int m_userOptions = -1;
    /**
     * "" means no tag to store the reply in.
     */
    private String m_storeTag = "";
    private FieldActionGroup m_storeAction;
   
    /**
     * @param displayText
     * @param requestDetails
     * @param timeOut
     * @param userOptions
     * @param storeTag
     */
    public UserInteractionProperties(String displayText, boolean requestDetails, int timeOut, int userOptions, String storeTag, FieldActionGroup storeAction) {
        m_displayText = displayText;
        m_requestDetails = requestDetails;
        m_timeOut = timeOut;
        m_userOptions = userOptions;
        m_storeTag = storeTag;
        m_storeAction = storeAction;
    }

    /**
     * @return the displayText
     */
    public String getDisplayText() {
        return m_displayText;
    }

    /**
     * @param displayText the displayText to set
     */
    public void setDisplayText(String displayText) {
        m_displayText = displayText;
    }

    /**
     * @return the requestDetails
     */
    public boolean isRequestDetails() {
        return m_requestDetails;
    }

    /**
     * @param requestDetails the requestDetails to set
     */
    public void setRequestDetails(boolean requestDetails) {
        m_requestDetails = requestDetails;
    }

    public FieldActionGroup getStoreAction() {
        return m_storeAction;
    }

    public void setStoreAction(FieldActionGroup storeAction) {
        m_storeAction = storeAction;
    }


    /**
     * @return the storeTag
     */
    public String getStoreTag() {
        return m_storeTag;
    }

    /**
     * @param storeTag the storeTag to set
     */
    public void setStoreTag(String storeTag) {
        m_storeTag = storeTag;
    }

    /**
     * @return the timeOut
     */
    public int getTimeOut() {
        return m_timeOut;
    }

    /**
     * @param timeOut the timeOut to set
     */
    public void setTimeOut(int timeOut) {
        m_timeOut = timeOut;
    }

    /**
     * @return the userOptions
     */
    public int getUserOptions() {
        return m_userOptions;
    }

    /**
     * @param userOptions the userOptions to set
     */
    public void setUserOptions(int userOptions) {
        m_userOptions = userOptions;
    }

}
