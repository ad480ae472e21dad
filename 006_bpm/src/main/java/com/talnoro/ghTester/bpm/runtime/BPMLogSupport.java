/*
 * Declares the shared key strings, plus one list-length limit, as interface fields, which Java
 * makes implicitly public, static and final; because they are compile-time constants, classes that
 * read them get the values copied in when they compile, so changing a value means recompiling
 * every class that uses it.
 */
package com.talnoro.ghTester.bpm.runtime;

/**
 * 
 * A list of string constants used as keys.
 * 
 */
public interface BPMLogSupport {

    // logger
    static final int LOGGING_MAX_LIST_LENGTH = 10;
    static final String PROCEDURE = "iprocessProcedure";
    static final String STEP = "iprocessStep";
    static final String STEP_SHORT_DESCRIPTION = "iprocessStepShortDescription";
    static final String INITIAL_STEP = "iprocessInitialStep";
    static final String INITIAL_STEP_SHORT_DESCRIPTION = "iprocessInitialStepShortDescription";
    static final String IDENTITY = "iprocessIdentity";
    static final String IDENTITY_GROUP = "iprocessIdentityGroup";
    static final String WORK_QUEUE = "iprocessWorkQueue";
    static final String LINKED_ACTION = "iprocessLinkedAction";
    static final String EVENT_STEP = "iprocessEventStep";
    static final String RETRY_TIME_OUT = "iprocessRetryTimeOut";
    static final String RETRY_INTERVAL = "iprocessRetryInterval";
    /**
     * Unlike most keys, this value is all lower case, as are TASK_LOCK_OPTION and NODE_PREVIEW;
     * String comparison is case-sensitive, so the spelling must stay exactly as written.
     */
    static final String POLLING_TIME = "iprocesspollingtime";
    static final String ERROR_CODE = "iprocessErrorCode";
    static final String ERROR_GROUP = "iprocessErrorGroup";
    static final String NODE_NAME = "iprocessNodeName";
    /**
     * These change and count keys, and REFRESHED_FLAG, carry no iprocess prefix, and the TASK
     * names are spelled workItem in their values.
     */
    static final String TASK_LIST_CHANGED = "workItemListChanged";
    static final String CASE_LIST_CHANGED = "caseListChanged";
    static final String TASK_LOCK_OPTION = "iprocessprocessworkitemchangeoption";
    static final String RETAIN_LOCK = "iprocessRetainLock";
    static final String NODE_PREVIEW = "iprocessnodepreview";
    static final String TASK_STATE_CHANGED = "workItemStateChanged";
    static final String CASE_STATE_CHANGED = "caseStateChanged";
    static final String NUM_OF_TASKS_DETECTED = "numberOfWorkItemsDetected";
    static final String NUM_OF_CASES_DETECTED = "numberOfCasesDetected";
    static final String SESSION_ID = "iprocessSessionID";
    static final String CASE_SERVER_SIDE_FILTER_EXPRESSIONS = "iprocessServerSideCaseFilterExpressions";
    static final String TASK_SERVER_SIDE_FILTER_EXPRESSIONS = "iprocessServerSideWorkItemFilterExpressions";
    static final String CLOSECASE_CASE_NUMBER = "iprocessCloseCaseCaseNumber";
    static final String REFRESHED_FLAG = "isRefresh";
}
