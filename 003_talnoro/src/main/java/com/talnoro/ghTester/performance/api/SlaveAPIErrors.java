/*
 * Maps numeric agent-operation error codes to localised message texts. Each operation has a base
 * code that is a multiple of ten, such as 510, and may have sub-codes just above it, such as 511
 * and 512. Most sub-code texts are built once, at class load, with MessageFormat.format, which
 * receives the operation's base text as argument {0} of a sub-message pattern. getCodeText turns a
 * code back into its text with a switch over these constants and falls back to a generic
 * unknown-code message.
 */
package com.talnoro.ghTester.performance.api;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

public class SlaveAPIErrors {

    /**
     * Sub-codes are the base plus 1 to 9 and share its first two digits, so 511 and 512 both
     * belong to the 510 open-project group.
     */
    public static final int     OPEN_PROJECT                                 = 510;
    /**
     * Base texts are used unchanged; the derived texts below read them while the class
     * initialises, so each base field must stay declared above the fields that format it.
     */
    public static final String  OPEN_PROJECT_TEXT                            = GHMessages.SlaveAPIErrors_agentFailed;

    public static final int     OPEN_PROJECT_CREATE_TEMP_DIRECTORY           = 511;
    /**
     * The base text is formatted into the pattern's {0} placeholder, so the result reads as the
     * general open-project failure followed or framed by the temporary-directory detail.
     */
    public static final String  OPEN_PROJECT_CREATE_TEMP_DIRECTORY_TEXT      = MessageFormat.format(GHMessages.SlaveAPIErrors_errWhileCreatingTempProject, OPEN_PROJECT_TEXT);

    public static final int     OPEN_PROJECT_SAVING_PROJECT_CONFIG           = 512;
    public static final String  OPEN_PROJECT_SAVING_PROJECT_CONFIG_TEXT      = MessageFormat.format(GHMessages.SlaveAPIErrors_errWhileSavingProject, OPEN_PROJECT_TEXT);

    public static final int     CLOSE_PROJECT                                = 520;
    public static final String  CLOSE_PROJECT_TEXT                           = GHMessages.SlaveAPIErrors_agentFailedToCloseProj;

    public static final int     SET_ENVIRONMENT                              = 530;
    public static final String  SET_ENVIRONMENT_TEXT                         = GHMessages.SlaveAPIErrors_agentFailedToSetTaskEnv;

    public static final int     SET_ENVIRONMENT_NO_ENVIRONMENT               = 531;
    public static final String  SET_ENVIRONMENT_NO_ENVIRONMENT_TEXT          = MessageFormat.format(GHMessages.SlaveAPIErrors_invalidEnv, SET_ENVIRONMENT_TEXT);

    public static final int     SET_ENVIRONMENT_DATABASE_ERROR               = 532;
    public static final String  SET_ENVIRONMENT_DATABASE_ERROR_TEXT         = MessageFormat.format(GHMessages.SlaveAPIErrors_dbErr, SET_ENVIRONMENT_TEXT) ;

    public static final int     PREPARE_TASK                                 = 540;
    public static final String  PREPARE_TASK_TEXT                            = GHMessages.SlaveAPIErrors_agentFailedToPrepareATask;

    public static final int     PREPARE_TASK_ALREADY_HAS_TASK                = 541;
    public static final String  PREPARE_TASK_ALREADY_HAS_TASK_TEXT           = MessageFormat.format(GHMessages.SlaveAPIErrors_taskAlreadyExist, PREPARE_TASK_TEXT);

    public static final int     PREPARE_TASK_INVALID_RESOURCE                = 542;
    /**
     * The text constant's name differs from its code constant PREPARE_TASK_INVALID_RESOURCE; the
     * switch below pairs them for code 542.
     */
    public static final String  PREPARE_TASK_INVALID_TEST_RESOURCE_TEXT      = MessageFormat.format(GHMessages.SlaveAPIErrors_invalidTestRes, PREPARE_TASK_TEXT);

    public static final int     PREPARE_TASK_FAILED_CREATE_PERFORMANCE_RUN_TARGET = 543;
    public static final String  PREPARE_TASK_FAILED_CREATE_PERFORMANCE_RUN_TARGET_TEXT = MessageFormat.format(GHMessages.SlaveAPIErrors_failedToCreateAPerm, PREPARE_TASK_TEXT);

    public static final int     PREPARE_TASK_COMPILE_ERRORS                  = 544;
    public static final String  PREPARE_TASK_COMPILE_ERRORS_TEXT             = MessageFormat.format(GHMessages.SlaveAPIErrors_testCompilationErr, PREPARE_TASK_TEXT);

    public static final int     CANCEL_TASK                                  = 550;
    public static final String  CANCEL_TASK_TEXT                             = GHMessages.SlaveAPIErrors_agentFailedToCancelTask;

    public static final int     CANCEL_TASK_NO_PREPARED_TASK                 = 551;
    /**
     * Unlike the formatted sub-codes above, codes 551, 561 and 562 use their message as it stands,
     * without the base operation text.
     */
    public static final String  CANCEL_TASK_NO_PREPARED_TASK_TEXT            = GHMessages.SlaveAPIErrors_noTaskExist1;

    public static final int     EXECUTE_TASK                                 = 560;
    public static final String  EXECUTE_TASK_TEXT                            = GHMessages.SlaveAPIErrors_agentFailedToExecuteTask;

    public static final int     EXECUTE_TASK_NO_TASK_PREPARED                = 561;
    public static final String  EXECUTE_TASK_NO_TASK_PREPARED_TEXT           = GHMessages.SlaveAPIErrors_noTaskExist2;

    public static final int     EXECUTE_TASK_ADD_AGENT                       = 562;
    public static final String  EXECUTE_TASK_ADD_AGENT_TEXT                  = GHMessages.SlaveAPIErrors_failedToAddAgent;

    /**
     * Codes 570, 580 and 590 have no text constant and no case below, so getCodeText returns the
     * unknown-code message for them.
     */
    public static final int     START_CACHING_ITERATION_DATA_TASK            = 570;

    public static final int     FLUSH_CACHED_DATA_TASK                       = 580;

    public static final int     PUSH_RESOURCES_TASK                          = 590;

    /**
     * Each case label is an int constant expression, which is what lets the switch use these
     * fields. For example, getCodeText(531) returns SET_ENVIRONMENT_NO_ENVIRONMENT_TEXT, while
     * getCodeText(533) reaches the default branch.
     */
    public static String getCodeText(int code)
    {
        switch(code)
        {
            case OPEN_PROJECT:                                  return OPEN_PROJECT_TEXT;
            case OPEN_PROJECT_CREATE_TEMP_DIRECTORY:            return OPEN_PROJECT_CREATE_TEMP_DIRECTORY_TEXT;
            case OPEN_PROJECT_SAVING_PROJECT_CONFIG:            return OPEN_PROJECT_SAVING_PROJECT_CONFIG_TEXT;
            case CLOSE_PROJECT:                                  return CLOSE_PROJECT_TEXT;
            case SET_ENVIRONMENT:                                return SET_ENVIRONMENT_TEXT;
            case SET_ENVIRONMENT_NO_ENVIRONMENT:                 return SET_ENVIRONMENT_NO_ENVIRONMENT_TEXT;
            case SET_ENVIRONMENT_DATABASE_ERROR:                 return SET_ENVIRONMENT_DATABASE_ERROR_TEXT;
            case PREPARE_TASK:                                   return PREPARE_TASK_TEXT;
            case PREPARE_TASK_ALREADY_HAS_TASK:                  return PREPARE_TASK_ALREADY_HAS_TASK_TEXT;
            case PREPARE_TASK_INVALID_RESOURCE:                  return PREPARE_TASK_INVALID_TEST_RESOURCE_TEXT;
            case PREPARE_TASK_FAILED_CREATE_PERFORMANCE_RUN_TARGET: return PREPARE_TASK_FAILED_CREATE_PERFORMANCE_RUN_TARGET_TEXT;
            case PREPARE_TASK_COMPILE_ERRORS:                    return PREPARE_TASK_COMPILE_ERRORS_TEXT;
            case CANCEL_TASK:                                    return CANCEL_TASK_TEXT;
            case CANCEL_TASK_NO_PREPARED_TASK:                   return CANCEL_TASK_NO_PREPARED_TASK_TEXT;
            case EXECUTE_TASK:                                   return EXECUTE_TASK_TEXT;
            case EXECUTE_TASK_NO_TASK_PREPARED:                  return EXECUTE_TASK_NO_TASK_PREPARED_TEXT;
            case EXECUTE_TASK_ADD_AGENT:                         return EXECUTE_TASK_ADD_AGENT_TEXT;
            // Covers every int not listed above, including zero, negative values and the text-less
            // codes 570, 580 and 590; the method never returns an empty result from a missing
            // entry.
            default:                                             return GHMessages.SlaveAPIErrors_unknownErrCode;
        }
    }
}
