package com.talnoro.ghTester.gui;

/**
 * A class to hold the constants for the different Sleep Action Types.
 */
public final class SleepActionConstants {
    
    public static final int EDIT_TIME_FIXED = 0;
    public static final int EDIT_TIME_UNIFORM = 1;
    public static final int EDIT_TIME_GAUSSIAN = 2;
    
    /**
     * Runtime codes order uniform and Gaussian differently from editor codes, so values must be
     * mapped between the two sets, not copied.
     */
    public static final int RUNTIME_FIXED = 0;
    public static final int RUNTIME_UNIFORM = 2;
    public static final int RUNTIME_GAUSSIAN = 1;
    
    /*
     * Prevent instantiation of this class.
     */
    private SleepActionConstants() {
        
    }

}
