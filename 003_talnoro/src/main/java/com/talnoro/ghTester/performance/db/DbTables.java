/*
 * Lowercase table names for the performance schema, held as constants in an interface so
 * implementing classes can use them unqualified.
 */
package com.talnoro.ghTester.performance.db;

/**
 * The Database tables names used in the performance schema
 */
public interface DbTables {

    /*
     * Table definitions 
     */
    public static final String AGENT                  = "agent";
    public static final String DT_HISTORY             = "dt_history";
    public static final String ITER_HISTORY           = "iter_history";
    public static final String TRANS_HISTORY          = "trans_history";
    public static final String TRANSACTION            = "transaction";
    public static final String DT                     = "dt";
    /**
     * The table that the summary generator queries as COUNTER_DETAILS to look up counter NAME to
     * ID.
     */
    public static final String COUNTER_NAME_TBL       = "counter_details";
    /**
     * Lookups may need upper- or lower-case variants, because table-name case depends on the
     * database.
     */
    public static final String LOGMEASUREMENT_MRV_TBL = "logmeasurement_mrv";
    public static final String LOGMEASUREMENT_TS_TBL  = "logmeasurement_ts";
}
