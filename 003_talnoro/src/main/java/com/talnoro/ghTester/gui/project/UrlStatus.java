package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The status of the URL validation.
 *
 */
public enum UrlStatus 
{

    /** The URL is being validated. */
    UNKNOWN(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/unknown.png"), GHMessages.UrlStatus_validaing),
    
    /** No URL has been provided by the user. */
    NONE(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/unknown.png"), GHMessages.UrlStatus_noValueProvided),
    
    /** The user provided URL was validated successfully. */
    OK(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/check.png"), GHMessages.UrlStatus_validationSuccessful),
    
    /** The user provided URL has an invalid protocol. */
    INVALID_PROTOCOL(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/delete.png"), GHMessages.UrlStatus_invalidProtocol),
    
    /** The user provided URL has an invalid host. */
    INVALID_HOST(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/delete.png"), GHMessages.UrlStatus_invalidHost),
    
    /** The user provided URL has an invalid port. */
    INVALID_PORT(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/delete.png"), GHMessages.UrlStatus_invalidPort),
    
    /** The user provided URL has an invalid path. */
    INVALID_PATH(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/delete.png"), GHMessages.UrlStatus_invalidPath),

    /** The server presented an invalid certificate. */
    INVALID_SERVER_CREDENTIALS(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/delete.png"), "Invalid server certificate");

    /**
     * The icon to use for this state in the URL validation panel.
     */
    private final ImageIcon icon;
    
    /**
     * The text to use for this state in the URL validation panel.
     */
    private final String message;
    
    /**
     * @param icon the icon to render for this URL status
     * @param message the text to use for this URL status
     */
    private UrlStatus(final ImageIcon icon, final String message) 
    {
        // UNKNOWN and NONE share one icon, and all INVALID_ states share another, so only the
        // message tells them apart.
        this.icon = icon;
        this.message = message;
    }
    
    /**
     * @return the icon
     */
    public Icon getIcon() {
        // Each icon is loaded once, when the enum class is initialised, and every caller gets the
        // same instance.
        return this.icon;
    }
    
    /**
     * @return the message
     */
    public String getMessage()
    {
        // INVALID_SERVER_CREDENTIALS returns fixed English text. The other states return their
        // GHMessages entries.
        return this.message;
    }
}
