package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;

/**
 * A collection of test-wide properties that can be configured from within the UI and stored with the test
 */
public class TestProperties {

    // the root element name
    private static final String TEST_PROPS = "testprops";
    
    /////////////////////////////////
    // TEST PROPERTIES
    
    private boolean m_messageClearance = false;
    
    

    public boolean isMessageClearance() {
        return m_messageClearance;
    }

    /**
     * @param clearanceOn
     *            true if message clearance should be on.
     */
    public void setMessageClearance(boolean clearanceOn) {
        m_messageClearance = clearanceOn;
    }
    
    

    /////////////////////////////////
    // SAVE AND RESTORE
    
    /**
     * Saves the properties to the given config.
     * 
     * @param config
     *              the config within which to store the test properties
     */
    public void saveState(final Config config) {

        Config msgConfig = config.getChild(TEST_PROPS);
        
        // The testprops child is created only once. Later saves update it instead of adding
        // another.
        if (msgConfig == null) {
            msgConfig = config.createNew(TEST_PROPS);
            msgConfig.set(MESSAGE_CLEARANCE, m_messageClearance);
            
            config.addChild(msgConfig);
        } else {
            msgConfig.set(MESSAGE_CLEARANCE, m_messageClearance);
        }
    }

    
    
    private static final String MESSAGE_CLEARANCE = "messageClearance";
    
    
    /**
     * Restores the test properties from the given config
     * @param config
     *              the config from which to restore the test properties
     */
    public void restoreState(Config config) {
        // Reads the key from the given config itself and falls back to false when it is absent.
        setMessageClearance(config.getBoolean(MESSAGE_CLEARANCE, false));
    }

}
