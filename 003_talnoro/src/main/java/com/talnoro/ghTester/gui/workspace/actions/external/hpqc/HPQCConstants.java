package com.talnoro.ghTester.gui.workspace.actions.external.hpqc;

/**
 * Constants for the HPQC configuration.
 *
 */
public class HPQCConstants {

    /** The path of run tests launcher executed as part of the tool */
    public static final String TEST_EXECUTOR_PROPERTY = "hpqc.test.executor";

    /**
     * Whether or not failing tests should be automatically raised as defects in
     * HPQC
     */
    public static final String RAISE_DEFECTS_PROPERTY = "hpqc.raise.defects";

}
