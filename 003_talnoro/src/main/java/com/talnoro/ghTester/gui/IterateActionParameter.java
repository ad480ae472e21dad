/*
 * Holds the settings for running a test repeatedly and stores them in, and reads them back from, a
 * Config tree. The settings cover run mode, iteration count or run time, delay, pacing, time
 * limits, instance count, test data, mapping switches and a per-category logging level. saveState
 * writes plain values as keys and writes the test reference, field action group, data set
 * reference and mapper as named child nodes; restoreState reads the same keys back and falls back
 * to defaults for missing ones. Static converters translate run mode, delay type and log level
 * between int codes and string names. copy() gives an independent object through a save and
 * restore round trip, while clone() gives a shallow copy that shares its mutable members.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.runtime.pacing.PacingType;
import com.talnoro.tags.TagExpressions;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IterateActionParameter implements Cloneable {
    /**
     * Keys under which saveState writes each setting and restoreState reads it back. Renaming a
     * value here stops older saved configs from loading that setting, which then takes its
     * restoreState default.
     */
    private static final String TEST_REFERENCE_PROPERTY = "runSettingsTestReference";
    private static final String TEST_DESCRIPTION_PROPERTY = "runSettingsTestDescription";
    private static final String ITERATION_CONTRIBUTOR = "iterationContributor";
    private static final String RUN_TYPE_PROPERTY = "runSettingsRunType";
    private static final String ITERATIONS_PROPERTY = "runSettingsIterations";
    private static final String RUN_FOR_PROPERTY = "runSettingsRunFor";
    private static final String CONTINUE_ON_FAIL_PROPERTY = "runSettingsContinueOnFail";
    private static final String DELAY_ENABLED_PROPERTY = "runSettingsDelayEnabled";
    private static final String DELAY_TYPE_PROPERTY = "runSettingsDelayType";
    private static final String MINIMUM_DELAY_VALUE_PROPERTY = "runSettingsMinimumDelayValue";
    private static final String MAXIMUM_DELAY_VALUE_PROPERTY = "runSettingsMaximumDelayValue";
    /**
     * Performance keys, stored alongside the run settings in the same config node rather than in a
     * child of their own.
     */
    private static final String INSTANCES_PROPERTY = "performanceInstances";
    private static final String INTERLEAVE_TEST_DATA = "performanceInterleave";
    private static final String MAXIMUM_ITERATION_TIME_PROPERTY = "performanceMaximumIterationTime";
    private static final String MAXIMUM_TEST_TIME_PROPERTY = "performanceMaximumTestTime";
    private static final String USE_MAXIMUM_ITERATION_TIME_PROPERTY = "performanceUseMaximumIterationTime";
    private static final String USE_MAXIMUM_TEST_TIME_PROPERTY = "performanceUseMaximumTestTime";
    private static final String DISABLE_VALIDATION_PROPERTY = "performanceDisableValidation";
    private static final String TEST_DATA_SET_REFERENCE_PROPERTY = "testDataSetReference"; // null
                                        // if
                                        // you
                                        // want
                                        // to
                                        // use
                                        // no
                                        // data.
    private static final String REMOTE_AGENT_NAME_PROPERTY = "remoteAgent"; // defaults
                                                                            // to
                                                                            // empty
    private static final String DISABLE_MAPPINGS_PROPERTY = "disableMappings";
    /**
     * Key for the grouping ID. saveState writes it even when the ID is null, and restoreState
     * returns null when the key is absent.
     */
    private static final String GROUP_DATA_BY_PROPERTY = "groupDataBy";
    /**
     * Logging keys whose values are stored as the raw int flags (LOG_ALWAYS, LOG_ON_PASS,
     * LOG_ON_FAIL, LOG_NEVER), not as their string names.
     */
    private static final String LOG_ITERATIONS_PROPERTY = "reportingLogIterations";
    private static final String LOG_TIMES_PROPERTY = "reportingLogTimes";
    private static final String LOG_MESSAGES_PROPERTY = "reportingLogMessages";
    private static final String LOG_SCRIPT_OUTPUT_PROPERTY = "reportingLogScriptOutput";
    private static final String LOG_SCRIPT_EXIT_CODES_PROPERTY = "reportingLogScriptExitCodes";
    private static final String LOG_TAG_VALUES_PROPERTY = "reportingLogTagValues";
	private static final String LOG_LOG_MESSAGES_PROPERTY = "reportingLogLogMessages";
    
    // v5 properties
    private static final String V5_USE_MAX_ITERATION_TIME_PROPERTY = "useMaxIterationTime"; // boolean
    /**
     * The v5 time limits are kept as strings such as "0.0" and are never parsed here, so any
     * number format is saved exactly as given.
     */
    private static final String V5_MAX_ITERATION_TIME_PROPERTY = "maxIterationTime"; // string
    private static final String V5_MAX_ITERATION_TIME_EXCEEDED_FAILS_TEST_PROPERTY = "maxIterationTimeExceededFailsTest"; // boolean
    
    /**
     * Limit on the total iteration time, stored as a switch, a string value and a fail-the-test
     * flag, in the same way as the per-iteration limit above.
     */
    private static final String V5_USE_MAX_TOTAL_ITERATION_TIME_PROPERTY = "useMaxTotalIterationTime"; // boolean
    private static final String V5_MAX_TOTAL_ITERATION_TIME_PROPERTY = "maxTotalIterationTime"; // string
    private static final String V5_MAX_TOTAL_ITERATION_TIME_EXCEEDED_FAILS_TEST_PROPERTY = "maxTotalIterationTimeExceededFailsTest"; // boolean
    
    // Pacing
    private static final String CONFIG_USE_PACING = "usepacing"; // boolean
    /**
     * The pacing type is stored by its enum constant name, and restoreState turns it back with
     * PacingType.valueOf.
     */
    private static final String CONFIG_PACING_TIME = "pacingtime";
    private static final String CONFIG_PACING_TYPE = "pacingtype";
    
    /**
     * The int log levels are distinct powers of two (1, 2, 4, 8), so they can be combined as bit
     * flags.
     */
    public static final int LOG_ALWAYS = 1;
    public static final String LOG_ALWAYS_STRING = "Always";
    /**
     * Category names accepted by getLogFlags. Each selects one of the per-category log level
     * fields.
     */
    public static final String LOG_ITERATIONS          = "Iterations";
    public static final String LOG_MESSAGES            = "Messages";
    public static final String LOG_SCRIPT_EXIT_CODES   = "Script Exit Code";
    public static final String LOG_SCRIPT_OUTPUT       = "Script Output";
    public static final String LOG_TAG_VALUES          = "Tag Values";
    public static final String LOG_LOG_MESSAGES 	   = "Logging Messages";
    public static final int LOG_NEVER = 8;
    public static final String LOG_NEVER_STRING = "Never";
    public static final int LOG_ON_FAIL = 4;
    public static final String LOG_ON_FAIL_STRING = "On Fail";
    public static final int LOG_ON_PASS = 2;
    public static final String LOG_ON_PASS_STRING = "On Pass";
    
    /**
     * Union of all four log flags: 1 | 2 | 4 | 8 = 15.
     */
    public static final int LOG_ALL = LOG_ALWAYS | LOG_ON_PASS | LOG_ON_FAIL | LOG_NEVER;
    
    public static final String NO_DELAY = "No Delay";
    public static final String FIXED_DELAY = "Fixed Delay";
    public static final String UNIFORM_RANDOM_DELAY = "Uniform Random";
    public static final String GAUSSIAN_RANDOM_DELAY = "Gaussian Random";
    /**
     * Delay type IDs. The converters below use their own codes 0 to 2 for fixed, uniform and
     * Gaussian, not these constants.
     */
    public static final int NO_DELAY_ID = 0;
    public static final int FIXED_DELAY_ID = 1;
    public static final int UNIFORM_RANDOM_DELAY_ID = 2;
    public static final int GAUSSIAN_RANDOM_DELAY_ID = 3;
    public static final String ONCE_ONLY_MODE = "Once Only";
    public static final String N_TIMES_MODE = "N Times";
    public static final String FOREVER_MODE = "Forever";
    public static final String DURATION_MODE = "Duration";
    public static final String ITERATIONS_MODE = "Iterations";
    public static final String ALL_TEST_DATA_MODE = "All Test Data";
    /**
     * Run mode IDs stored in m_runType. No constant uses 3, so modeToString(3) falls through to
     * the default.
     */
    public static final int ONCE_ONLY_ID = 0;
    public static final int N_TIMES_ID = 1;
    public static final int FOREVER_ID = 2;
    public static final int DURATION_ID = 4;
    public static final int ITERATIONS_ID = 5;
    public static final int ALL_TEST_DATA_ID = 6;
    public static final String SUPPORTED_VALUES = "supportedValues";
    public static final String LOGGING_VALUE = "loggingValue";
    
    /**
     * Turns a run mode ID into its name for saving. Any unknown ID gives "Once Only", so
     * out-of-range values are saved as once-only mode and not as an error.
     */
    public static String modeToString(int mode) {
        String result = "";
        
        switch (mode) {
            case ONCE_ONLY_ID:
                result = ONCE_ONLY_MODE;
                break;
            case N_TIMES_ID:
                result = N_TIMES_MODE;
                break;
            case FOREVER_ID:
                result = FOREVER_MODE;
                break;
            case DURATION_ID:
                result = DURATION_MODE;
                break;
            case ITERATIONS_ID:
                result = ITERATIONS_MODE;
                break;
            case ALL_TEST_DATA_ID:
                result = ALL_TEST_DATA_MODE;
                break;
            default:
                result = ONCE_ONLY_MODE;
                break;
        }
        
        return result;
    }
    
    /**
     * Inverse of modeToString, used by restoreState. A null or unrecognised name gives
     * ONCE_ONLY_ID. The match is exact and case-sensitive, so "once only" also gives ONCE_ONLY_ID.
     */
    public static int modeToInt(String mode) {
        int result = ONCE_ONLY_ID;
        
        if (mode != null) {
            if (mode.equals(ONCE_ONLY_MODE)) {
                result = ONCE_ONLY_ID;
            } else if (mode.equals(N_TIMES_MODE)) {
                result = N_TIMES_ID;
            } else if (mode.equals(FOREVER_MODE)) {
                result = FOREVER_ID;
            } else if (mode.equals(DURATION_MODE)) {
                result = DURATION_ID;
            } else if (mode.equals(ITERATIONS_MODE)) {
                result = ITERATIONS_ID;
            } else if (mode.equals(ALL_TEST_DATA_MODE)) {
                result = ALL_TEST_DATA_ID;
            }
        }
        
        return result;
    }
    
    /**
     * Maps a distribution code to its name: 0 to fixed, 1 to uniform random, 2 to Gaussian random.
     * Any other code, such as 3, is saved as fixed.
     */
    public static String delayToString(int delay) {
        String result = "";
        
        switch (delay) {
            case 0:
                result = FIXED_DELAY;
                break;
            case 1:
                result = UNIFORM_RANDOM_DELAY;
                break;
            case 2:
                result = GAUSSIAN_RANDOM_DELAY;
                break;
            default:
                result = FIXED_DELAY;
                break;
        }
        
        return result;
    }
    
    /**
     * Inverse of delayToString. A null, unknown or "No Delay" name gives 0, so restoreState then
     * sets the fixed distribution.
     */
    public static int delayToInt(String delay) {
        int result = 0;
        
        if (delay != null) {
            if (delay.equals(FIXED_DELAY)) {
                result = 0;
            } else if (delay.equals(UNIFORM_RANDOM_DELAY)) {
                result = 1;
            } else if (delay.equals(GAUSSIAN_RANDOM_DELAY)) {
                result = 2;
            }
        }
        
        return result;
    }
    
    /**
     * Turns a single log flag into its name. A combined value such as LOG_ALL (15) matches no case
     * and gives "Never".
     */
    public static String logValueToString(int value) {
        String result = "";
        
        switch (value) {
            case LOG_ALWAYS:
                result = LOG_ALWAYS_STRING;
                break;
            case LOG_ON_PASS:
                result = LOG_ON_PASS_STRING;
                break;
            case LOG_ON_FAIL:
                result = LOG_ON_FAIL_STRING;
                break;
            case LOG_NEVER:
                result = LOG_NEVER_STRING;
                break;
            default:
                result = LOG_NEVER_STRING;
                break;
        }
        
        return result;
    }
    
    /**
     * Inverse of logValueToString. A null or unknown name gives LOG_NEVER, so a bad entry turns
     * logging off for that category instead of failing.
     */
    public static int logValueToInt(String value) {
        int result = LOG_NEVER;
        
        if (value != null) {
            if (value.equals(LOG_ALWAYS_STRING)) {
                result = LOG_ALWAYS;
            } else if (value.equals(LOG_ON_PASS_STRING)) {
                result = LOG_ON_PASS;
            } else if (value.equals(LOG_ON_FAIL_STRING)) {
                result = LOG_ON_FAIL;
            } else if (value.equals(LOG_NEVER_STRING)) {
                result = LOG_NEVER;
            }
        }
        
        return result;
    }
    
    /**
     * Converts the stored level of one category into a small code: on pass is 1, on fail is 2,
     * always is 3, and never is 0. For example, the default m_logMessages of LOG_ON_FAIL (4) gives
     * 2. category must not be null, since equals is called on it.
     */
    public int getLogFlags(final String category) {
    	// Stays -1 for an unrecognised category, or for a name such as "Iterations" spelled
    	// differently, and -1 matches no case below, so such categories give 0.
    	int level = -1;
    	
		if (category.equals(LOG_ITERATIONS)) {
			level = getLogIterations();
		} else if (category.equals(LOG_MESSAGES)) {
			level = getLogMessages();
		} else if (category.equals(LOG_SCRIPT_OUTPUT)) {
			level = getLogScriptOutput();
		} else if (category.equals(LOG_SCRIPT_EXIT_CODES)) {
			level = getLogScriptExitCodes();
		} else if (category.equals(LOG_TAG_VALUES)) {
			level = getLogTagValues();
		} else if (category.equals(LOG_LOG_MESSAGES)) {
			level = getLogLogMessageValues();
		}
		
		// The returned code is not the stored flag itself: LOG_ALWAYS (1) becomes 3, which in
		// binary has both the pass and fail bits set.
		switch (level) {
			case LOG_ON_PASS: { // Log on Pass
				return 1;
			}
			case LOG_ON_FAIL: { // Log on Fail
				return 2;
			}
			case LOG_ALWAYS: { // Log Always
				return 3;
			}
			default:
				return 0;
		}
	}
    
    /* Fields. */
    private String m_remoteAgent = "";
    
    /**
     * Holds one of the *_ID run mode constants. saveState stores it by name through modeToString.
     */
    private int m_runType = ONCE_ONLY_ID;
    /**
     * Iteration count kept as text. It is saved and restored as given, with no parsing here.
     */
    private String m_iterations = "";
    private long m_runFor = 0;
    /**
     * A new object starts with true, but restoreState uses false when the key is missing.
     */
    private boolean m_continueOnFail = true;
    private boolean m_delayEnabled = false;
    /**
     * Only the distribution type, minimum and maximum of these properties are saved, so other
     * state in them does not survive saveState and restoreState or copy().
     */
    private SleepActionProperties m_delayProperties = new SleepActionProperties();
    
    /**
     * Loop condition properties. They save into and restore from this object's own config node,
     * not a child node.
     */
    private DecisionProperties m_whileProperties = new DecisionProperties();
    
    /**
     * Instance count held as a tag expression, starting from the literal 1. saveState stores only
     * its expression text.
     */
    private TagExpressions.IntTagExpression m_instances = new TagExpressions.IntTagExpression(1);
    private boolean m_interleaveTestData = false;
    private long m_maxIterationTime = 0;
    private boolean m_useMaxIterationTime = false;
    private long m_maxTestTime = 0;
    private boolean m_useMaxTestTime = false;
    private boolean m_disableValidation = false;
    /**
     * Stays null until set or restored. saveState then writes no child for it, and restoreState
     * leaves it unchanged when the child is absent.
     */
    private ResourceReference m_testDataSetReference;
    private ResourceReference m_testReference;
    private boolean m_disableMappings = false;
    /**
     * saveState always writes this under a child named "mapper", and restoreState hands that child
     * to the mapper even when it is absent.
     */
    private CursorMapper m_mapper = new CursorMapper();
    
    /**
     * Per-category log levels, each meant to hold one of the LOG_* flags. The defaults log
     * iterations always, messages on fail and the rest never. restoreState uses the same defaults
     * for missing keys.
     */
    private int  m_logIterations = LOG_ALWAYS;            
    private int  m_logTimes = LOG_NEVER;
    private int  m_logMessages = LOG_ON_FAIL;
    private int  m_logScriptOutput = LOG_NEVER;
    private int  m_logScriptExitCodes = LOG_NEVER;
    private int  m_logTagValues = LOG_NEVER;
    private int  m_logLogMessageValues = LOG_NEVER;
    
    private boolean  m_v5useMaxIterationTime = false;
    /**
     * v5 limits in text form. They start at "0.0", and restoreState uses the same fallback for
     * missing keys.
     */
    private String m_v5maxIterationTime = "0.0";
    private boolean  m_v5maxIterationTimeExceededFailsTest = false;
    private boolean  m_v5useMaxTotalIterationTime = false;
    private String m_v5maxTotalIterationTime = "0.0";
    private boolean  m_v5maxTotalIterationTimeExceededFailsTest = false;
    
    /**
     * ID by which test data is grouped. Null means the key is absent after restoreState.
     */
    private String m_groupDataByID = null;
    /**
     * After restoreState this is never null, because a new empty group is created even when no
     * "fieldActionGroup" child exists. Before any restore it is null.
     */
    private FieldActionGroup m_storeIterationActionGroup;
    
    // Pacing fields
    private boolean m_usePacing = false;
    private String m_pacingTime = "0.0";
    /**
     * Defaults to MIN_DURATION. saveState calls name() on it, so it must not be null when saving.
     */
    private PacingType m_pacingType = PacingType.MIN_DURATION;
    
    /**
     * Writes all settings into config, as keys and as named child nodes. restoreState reads back
     * the same keys, so keys or child names added here need a matching read there.
     */
    public void saveState(Config config) {
        // The test reference goes in a child node only when it is set. Without one no child is
        // written and restoreState leaves its own reference untouched.
        if (m_testReference != null) {
            Config tConfig = config.createNew(TEST_REFERENCE_PROPERTY);
            m_testReference.saveState(tConfig);
            config.addChild(tConfig);
        }
        if (m_storeIterationActionGroup != null) {
            Config actionGroup = config.createNew("fieldActionGroup");
            m_storeIterationActionGroup.saveState(actionGroup);
            config.addChild(actionGroup);
        }
        config.set(ITERATION_CONTRIBUTOR, m_isIterationContributor);
        config.set(TEST_DESCRIPTION_PROPERTY, m_testDescription);
        config.set(RUN_TYPE_PROPERTY, modeToString(m_runType));
        config.set(ITERATIONS_PROPERTY, m_iterations);
        config.set(RUN_FOR_PROPERTY, m_runFor);
        config.set(CONTINUE_ON_FAIL_PROPERTY, m_continueOnFail);
        config.set(DELAY_ENABLED_PROPERTY, m_delayEnabled);
        config.set(DELAY_TYPE_PROPERTY, delayToString(m_delayProperties.getEditTimeDistType()));
        config.set(MINIMUM_DELAY_VALUE_PROPERTY, m_delayProperties.getMin());
        config.set(MAXIMUM_DELAY_VALUE_PROPERTY, m_delayProperties.getMax());
        config.set(INSTANCES_PROPERTY, m_instances.getExpression());
        config.set(INTERLEAVE_TEST_DATA, m_interleaveTestData);
        config.set(MAXIMUM_ITERATION_TIME_PROPERTY, m_maxIterationTime);
        config.set(MAXIMUM_TEST_TIME_PROPERTY, m_maxTestTime);
        config.set(USE_MAXIMUM_ITERATION_TIME_PROPERTY, m_useMaxIterationTime);
        config.set(USE_MAXIMUM_TEST_TIME_PROPERTY, m_useMaxTestTime);
        config.set(DISABLE_VALIDATION_PROPERTY, m_disableValidation);
        config.set(REMOTE_AGENT_NAME_PROPERTY, m_remoteAgent);
        config.set(GROUP_DATA_BY_PROPERTY, m_groupDataByID);
        // The data set reference child is added only when it saved something, so an empty
        // reference leaves no node behind, and restoreState then keeps its current reference.
        if( m_testDataSetReference != null){
            Config rrConfig = config.createNew(TEST_DATA_SET_REFERENCE_PROPERTY);
            m_testDataSetReference.saveState(rrConfig);
            if ( rrConfig.isNotEmpty() ){
                config.addChild( rrConfig );
            }
        }
        
        config.set(DISABLE_MAPPINGS_PROPERTY, m_disableMappings);
        config.set(LOG_ITERATIONS_PROPERTY, m_logIterations);
        config.set(LOG_TIMES_PROPERTY, m_logTimes);
        config.set(LOG_MESSAGES_PROPERTY, m_logMessages);
        config.set(LOG_SCRIPT_OUTPUT_PROPERTY, m_logScriptOutput);
        config.set(LOG_SCRIPT_EXIT_CODES_PROPERTY, m_logScriptExitCodes);
        config.set(LOG_TAG_VALUES_PROPERTY, m_logTagValues);
        config.set(LOG_LOG_MESSAGES_PROPERTY, m_logLogMessageValues);
        // The mapper saves into a node created without a name and then renamed to "mapper", the
        // name restoreState looks up.
        Config mapperConfig = config.createNew();
        m_mapper.saveState(mapperConfig);
        mapperConfig.setName("mapper");
        config.addChild(mapperConfig);
        // The while condition writes straight into this node, so its keys sit alongside the ones
        // above.
        getWhileCondition().saveState(config);
        config.set(V5_USE_MAX_ITERATION_TIME_PROPERTY, m_v5useMaxIterationTime);
        config.set(V5_MAX_ITERATION_TIME_PROPERTY, m_v5maxIterationTime);
        config.set(V5_MAX_ITERATION_TIME_EXCEEDED_FAILS_TEST_PROPERTY, m_v5maxIterationTimeExceededFailsTest);
        config.set(V5_USE_MAX_TOTAL_ITERATION_TIME_PROPERTY, m_v5useMaxTotalIterationTime);
        config.set(V5_MAX_TOTAL_ITERATION_TIME_PROPERTY, m_v5maxTotalIterationTime);
        config.set(V5_MAX_TOTAL_ITERATION_TIME_EXCEEDED_FAILS_TEST_PROPERTY, m_v5maxTotalIterationTimeExceededFailsTest);
        
        // Pacing 
        config.set( CONFIG_USE_PACING, m_usePacing );
        config.set( CONFIG_PACING_TIME, m_pacingTime );
        config.set( CONFIG_PACING_TYPE, m_pacingType.name() );
    }
    
    /**
     * Reads the settings written by saveState and uses a default for each missing key. References
     * missing from config keep their current values, while every plain field is overwritten.
     */
    public void restoreState(Config config) {
        String tData = null;

        Config tConfig = config.getChild(TEST_REFERENCE_PROPERTY);
        if (tConfig != null) {
            m_testReference = ResourceReference.create(tConfig);
        }
        // A new group is made before the lookup, so a config with no "fieldActionGroup" child
        // still ends with an empty, non-null group, replacing any earlier one.
        FieldActionGroup group = new FieldActionGroup();
        Config actionGroup = config.getChild("fieldActionGroup");
        if (actionGroup != null) {
            group.restoreState(actionGroup);
        }
        m_storeIterationActionGroup = group;
        m_isIterationContributor = config.getBoolean(ITERATION_CONTRIBUTOR, false);
        m_testDescription = config.getString(TEST_DESCRIPTION_PROPERTY, "");
        // The run mode comes back as a name and is turned into an ID. An unknown name becomes
        // ONCE_ONLY_ID.
        tData = config.getString(RUN_TYPE_PROPERTY, ONCE_ONLY_MODE);
        m_runType = modeToInt(tData);
        m_iterations = config.getString(ITERATIONS_PROPERTY, "");
        m_runFor = config.getLong(RUN_FOR_PROPERTY, 0);
        m_continueOnFail = config.getBoolean(CONTINUE_ON_FAIL_PROPERTY, false);
        m_delayEnabled = config.getBoolean(DELAY_ENABLED_PROPERTY, false);
        tData = config.getString(DELAY_TYPE_PROPERTY, FIXED_DELAY);
        // Delay type names map back to the 0 to 2 codes of delayToInt. The minimum and maximum are
        // read as longs and stored back as text, so a missing key becomes "0".
        m_delayProperties.setDistType(delayToInt(tData));
        m_delayProperties.setMin(Long.toString(config.getLong(MINIMUM_DELAY_VALUE_PROPERTY, 0)));
        m_delayProperties.setMax(Long.toString(config.getLong(MAXIMUM_DELAY_VALUE_PROPERTY, 0)));
        m_disableValidation = config.getBoolean(DISABLE_VALIDATION_PROPERTY, false);
        m_remoteAgent = config.getString(REMOTE_AGENT_NAME_PROPERTY, "");
        // A new tag expression is built from the stored text, so the instance object is replaced
        // rather than updated. A missing key gives "1".
        m_instances = new TagExpressions.IntTagExpression(config.getString(INSTANCES_PROPERTY, "1"));
        m_interleaveTestData = config.getBoolean(INTERLEAVE_TEST_DATA, false);  
        m_maxIterationTime = config.getLong(MAXIMUM_ITERATION_TIME_PROPERTY, 0);
        m_useMaxIterationTime = config.getBoolean(USE_MAXIMUM_ITERATION_TIME_PROPERTY, false);
        m_useMaxTestTime = config.getBoolean(USE_MAXIMUM_TEST_TIME_PROPERTY, false);
        m_maxTestTime = config.getLong(MAXIMUM_TEST_TIME_PROPERTY, 0);
        m_groupDataByID = config.getString(GROUP_DATA_BY_PROPERTY, null);
        Config rrConfig = config.getChild(TEST_DATA_SET_REFERENCE_PROPERTY);
        if( rrConfig != null ){
            m_testDataSetReference = ResourceReference.create(rrConfig);
        }
        m_disableMappings = config.getBoolean(DISABLE_MAPPINGS_PROPERTY, false);
        m_logIterations = config.getInt(LOG_ITERATIONS_PROPERTY, LOG_ALWAYS);
        m_logTimes = config.getInt(LOG_TIMES_PROPERTY, LOG_NEVER);
        m_logMessages = config.getInt(LOG_MESSAGES_PROPERTY, LOG_ON_FAIL);
        m_logScriptOutput = config.getInt(LOG_SCRIPT_OUTPUT_PROPERTY, LOG_NEVER);
        m_logScriptExitCodes = config.getInt(LOG_SCRIPT_EXIT_CODES_PROPERTY, LOG_NEVER);
        m_logTagValues = config.getInt(LOG_TAG_VALUES_PROPERTY, LOG_NEVER);
        m_logLogMessageValues = config.getInt(LOG_LOG_MESSAGES_PROPERTY, LOG_NEVER);
        Config mapperConfig = config.getChild("mapper");
        // config.getChild returns null when no "mapper" child exists, and that null is passed on
        // to the mapper's restoreState.
        m_mapper.restoreState(mapperConfig);
        getWhileCondition().restoreState(config);
        m_v5useMaxIterationTime = config.getBoolean(V5_USE_MAX_ITERATION_TIME_PROPERTY, false);
        m_v5maxIterationTime = config.getString(V5_MAX_ITERATION_TIME_PROPERTY, "0.0");
        m_v5maxIterationTimeExceededFailsTest = config.getBoolean(V5_MAX_ITERATION_TIME_EXCEEDED_FAILS_TEST_PROPERTY, false);
        m_v5useMaxTotalIterationTime = config.getBoolean(V5_USE_MAX_TOTAL_ITERATION_TIME_PROPERTY, false);
        m_v5maxTotalIterationTime = config.getString(V5_MAX_TOTAL_ITERATION_TIME_PROPERTY, "0.0");
        m_v5maxTotalIterationTimeExceededFailsTest = config.getBoolean(V5_MAX_TOTAL_ITERATION_TIME_EXCEEDED_FAILS_TEST_PROPERTY, false);
        
        // Pacing
        m_usePacing = config.getBoolean( CONFIG_USE_PACING, false );
        m_pacingTime = config.getString( CONFIG_PACING_TIME, "0.0" );
        // PacingType.valueOf throws IllegalArgumentException for a stored name that is not an enum
        // constant. It is not caught here, so the restore stops partway through.
        String strPacingType = config.getString( CONFIG_PACING_TYPE, PacingType.MIN_DURATION.name() );
        m_pacingType = PacingType.valueOf( strPacingType );
    }
    
    public boolean isDelayEnabled() {
        return m_delayEnabled;
    }
    
    public void setDelayEnabled(boolean delayEnabled) {
        m_delayEnabled = delayEnabled;
    }
    
    /**
     * Returns the live properties object, not a copy, so changes made through it affect this
     * parameter.
     */
    public SleepActionProperties getDelayProperties() {
        return m_delayProperties;
    }
    
    public void setDelayProperties(SleepActionProperties delayProperties) {
        m_delayProperties = delayProperties;
    }
    
    public DecisionProperties getWhileCondition() {
        return m_whileProperties;
    }
    
    public void setWhileCondition(DecisionProperties whileProperties) {
        m_whileProperties = whileProperties;
    }
    
    public boolean isContinueOnFail() {
        return m_continueOnFail;
    }
    
    public void setContinueOnFail(boolean continueOnFail) {
        m_continueOnFail = continueOnFail;
    }
    
    public boolean isDisableValidation() {
        return m_disableValidation;
    }
    
    public void setDisableValidation(boolean disableValidation) {
        m_disableValidation = disableValidation;
    }
    
    public TagExpressions.IntTagExpression getInstances() {
        return m_instances;
    }
    
    public void setInstances(TagExpressions.IntTagExpression instances) {
        m_instances = instances;
    }
    
    public boolean isInterleaveTestData() {
        return m_interleaveTestData;
    }
    
    public void setInterleaveTestData( boolean flag ) {
        m_interleaveTestData = flag;
    }
    
    public String getIterations() {
        return m_iterations;
    }
    
    public void setIterations(String iterations) {
        m_iterations = iterations;
    }
    
    public int getLogIterations() {
        return m_logIterations;
    }
    
    public void setLogIterations(int logIterations) {
        this.m_logIterations = logIterations;
    }
    
    public int getLogTimes() {
        return m_logTimes;
    }
    
    public int getLogMessages() {
        return m_logMessages;
    }
    
    public void setLogMessages(int logMessages) {
        m_logMessages = logMessages;
    }
    
    public int getLogScriptExitCodes() {
        return m_logScriptExitCodes;
    }
    
    public void setLogScriptExitCodes(int logScriptExitCodes) {
        m_logScriptExitCodes = logScriptExitCodes;
    }
    
    public int getLogScriptOutput() {
        return m_logScriptOutput;
    }
    
    public void setLogScriptOutput(int logScriptOutput) {
        m_logScriptOutput = logScriptOutput;
    }
    
    public int getLogTagValues() {
        return m_logTagValues;
    }
    
    public void setLogTagValues(int logTagValues) {
        m_logTagValues = logTagValues;
    }
    
    public int getLogLogMessageValues() {
    	return m_logLogMessageValues;
    }
    
    public void setLogLogMessageValues(int logLogMessageValues) {
    	m_logLogMessageValues = logLogMessageValues;
    }
    
    public CursorMapper getMapper() {
        return m_mapper;
    }
    
    public void setMapper(CursorMapper mapper) {
        m_mapper = mapper;
    }
    
    public String getGroupDataByID() {
        return m_groupDataByID;
    }
  
    public void setGroupDataByID(String groupDataByID) {
        m_groupDataByID = groupDataByID;
    }
    
    public long getMaxIterationTime() {
        return m_maxIterationTime;
    }
    
    public void setMaxIterationTime(long maxIterationTime) {
        m_maxIterationTime = maxIterationTime;
    }
    
    public boolean isUseMaxIterationTime() {
        return m_useMaxIterationTime;
    } 
    
    public boolean isUseMaxTestTime() {
        return m_useMaxTestTime;
    } 
    
    public void setUseMaxIterationTime(boolean useMaxIterationTime) {
        m_useMaxIterationTime = useMaxIterationTime;
    }
    
    public void setUseMaxTestTime(boolean useMaxTestTime) {
        m_useMaxTestTime = useMaxTestTime;
    }
    
    public long getMaxTestTime() {
        return m_maxTestTime;
    }
    
    public void setMaxTestTime(long maxTestTime) {
        m_maxTestTime = maxTestTime;
    }
    
    /**
     * Returns the run time stored by setRunFor and saved under the run-for key.
     */
    public long getDuration() {
        return m_runFor;
    }
    
    public void setRunFor(long runFor) {
        m_runFor = runFor;
    }
    
    public int getRunType() {
        return m_runType;
    }
    
    /**
     * Expects one of the *_ID constants. Other values are saved as once-only mode by modeToString.
     */
    public void setRunType(int runType) {
        m_runType = runType;
    }
    
    public FieldActionGroup getStoreIterationActionGroup() {
        return m_storeIterationActionGroup;
    }
    
    public void setStoreIterationActionGroup(FieldActionGroup storeIterationActionGroup) {
        m_storeIterationActionGroup = storeIterationActionGroup;
    }
    
    /**
     * Resource ID of the test data set, or null when no data set reference is set.
     */
    public String getTestDataSetID() {
        if ( getTestDataSetReference() != null ){
            return getTestDataSetReference().getResourceID();
        }    
        return null;
    }
    
    public ResourceReference getTestDataSetReference(){
        return m_testDataSetReference;
    }
    
    public void setTestDataSetReference( final ResourceReference testDataSetReference ){
        this.m_testDataSetReference = testDataSetReference;
    }
    
    /**
     * Resource ID of the test reference, or null when no test reference is set.
     */
    public String getTestID() {
        if( getTestReference() != null ){
            return getTestReference().getResourceID();
        }
        return null;
    }

    public ResourceReference getTestReference(){
        return m_testReference;
    }
    
    public void setTestReference( final ResourceReference testReference ){
        this.m_testReference = testReference;
    }
    
    public boolean isDisableMappings() {
        return m_disableMappings;
    }
    
    public void setDisableMappings(boolean disableMappings) {
        m_disableMappings = disableMappings;
    }
    
    public String getRemoteAgent() {
        return m_remoteAgent;
    }
    
    public void setRemoteAgent(String remoteAgent) {
        m_remoteAgent = remoteAgent;
    }
    
    /**
     * Starts as null, but restoreState sets "" when the key is missing.
     */
    private String m_testDescription = null;
    /**
     * Starts as true, but restoreState uses false when the key is missing.
     */
    private boolean m_isIterationContributor = true;
    
    public String getTestDescription(){
        return m_testDescription;
    }
    
    public void setTestDescription( String testDescription){
        m_testDescription = testDescription;
    }
    

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.getLogger(IterateActionParameter.class.getName()).log(Level.SEVERE, null, e);
            return this;
        }
    }
    
    /**
     * Deep copy through serialisation. Everything saveState writes is read into a new instance, so
     * the two share no mutable members. Only saved state is copied: for example, the delay
     * properties carry over just their type, minimum and maximum.
     */
    public IterateActionParameter copy() {
        final SimpleXMLConfig config = new SimpleXMLConfig();
        saveState(config);
        final IterateActionParameter clone = new IterateActionParameter();
        clone.restoreState(config);
        return clone;
    }

   
    public void setIterationContributor(boolean iterationContributor) {
        m_isIterationContributor = iterationContributor;
    }
    
    public boolean isIterationContributor() {
        return m_isIterationContributor;
    }    


    public boolean isV5useMaxIterationTime() {
        return m_v5useMaxIterationTime;
    }

    public String getV5maxIterationTime() {
        return m_v5maxIterationTime;
    }

    public boolean isV5maxIterationTimeExceededFailsTest() {
        return m_v5maxIterationTimeExceededFailsTest;
    }

    public boolean isV5useMaxTotalIterationTime() {
        return m_v5useMaxTotalIterationTime;
    }

    public String getV5maxTotalIterationTime() {
        return m_v5maxTotalIterationTime;
    }

    public boolean isV5maxTotalIterationTimeExceededFailsTest() {
        return m_v5maxTotalIterationTimeExceededFailsTest;
    }
    
    public void setV5useMaxIterationTime(boolean maxIterationTime) {
        this.m_v5useMaxIterationTime = maxIterationTime;
    }

    /**
     * Stores the text as given. The "0.0" default form is not checked or parsed.
     */
    public void setV5maxIterationTime(final String iterationTime) {
        this.m_v5maxIterationTime = iterationTime;
    }

    public void setV5maxIterationTimeExceededFailsTest(final boolean iterationTimeExceededFailsTest) {
        this.m_v5maxIterationTimeExceededFailsTest = iterationTimeExceededFailsTest;
    }

    public void setV5useMaxTotalIterationTime(final boolean maxTotalIterationTime) {
        this.m_v5useMaxTotalIterationTime = maxTotalIterationTime;
    }

    public void setV5maxTotalIterationTime(final String totalIterationTime) {
        this.m_v5maxTotalIterationTime = totalIterationTime;
    }

    public void setV5maxTotalIterationTimeExceededFailsTest(final boolean totalIterationTimeExceededFailsTest) {
        this.m_v5maxTotalIterationTimeExceededFailsTest = totalIterationTimeExceededFailsTest;
    }
    
    // Pacing Getters and Setters
    public boolean isUsePacing() {
        return m_usePacing;
    }
    
    public void setUsePacing( final boolean flag ) {
        m_usePacing = flag;
    }    
    
    public String getPacingTime() {
        return m_pacingTime;
    }
    
    /**
     * Stores the pacing time as text. saveState writes it unchanged and restoreState uses "0.0"
     * when it is missing.
     */
    public void setPacingTime( final String pacingTime ) {
        m_pacingTime = pacingTime;
    }
    
    public PacingType getPacingType() {
        return m_pacingType;
    }

    /**
     * A null type makes a later saveState throw, because saveState calls name() on it.
     */
    public void setPacingType( final PacingType type ) {
        m_pacingType = type;
    }
}
