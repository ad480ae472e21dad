/*
 * Supplies the MySQL SQL and row writes behind the base class's rolling measurement stats. It
 * builds SQL text for measurement MRV inserts and selects, and for time-series inserts, from
 * attribute and counter counts. It also inserts MRV rows and counter_details rows, and looks up
 * counter_details rows by name. Unlike the agent stats code, each database method borrows its own
 * connection from m_dbPool and closes it, together with its statement, in a finally block. New row
 * ids come back through RETURN_GENERATED_KEYS.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.db.DbMeasurementStatsWorkItem;
import com.talnoro.ghTester.performance.db.LogMeasurementDbUtils;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetaData;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * MySQL implementation of the rolling measurement stats mechanism
 * @see DbMeasurementStatsWorkItem
 *
 */
public class MySQLDbMeasurementStatsWorkItem extends DbMeasurementStatsWorkItem {

    /**
     * Package-private; all arguments, including the attribute and counter lists, go unchanged to
     * the base class constructor.
     */
    MySQLDbMeasurementStatsWorkItem(DbKeyManager keyMgr, DataSource pool, long timestamp, long instanceId, List<NameValuePair<String, String>> attributes, List<NameValueType<String, Object>> counters) {
        super(keyMgr, pool, timestamp, instanceId, attributes, counters);
    }

    /**
     * Delegates entirely to LogMeasurementDbUtils with the caller's connection, which is not
     * closed here.
     */
    @Override
    protected LogMeasurementMetaData getLogMeasurementMetaData( Connection conn) throws GHException {
        return LogMeasurementDbUtils.getLogMeasurementMetaData( conn);
    }

    private PreparedStatement prepareCallable(Connection conn, String sql) throws SQLException {
        return conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    /**
     * Inserts a row into logmeasurement_mrv and returns the primary key id
     */
    @Override
    public long insertLogMeasurementMRV( long[] attrIds, String[] attrValues) throws GHException {
        // attrIds and attrValues are parallel arrays, and entry i of each fills attr_id_(i+1) and
        // attr_val_(i+1). If attrValues is shorter than attrIds, the loop throws, and that is
        // rethrown as GHException.
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            int numAttrs = attrIds.length;
            String sql = generateMRVInsertSQL(numAttrs);
            conn = m_dbPool.getConnection();
            ps = prepareCallable( conn, sql);
            int position = 1;
            // For two attributes, position runs 1, 2, 3, 4, binding an id and then a value, which
            // matches the column order produced by generateMRVInsertSQL.
            for( int i = 0; i < numAttrs; i++) {
                ps.setLong( position++, attrIds[i]);
                ps.setString( position++, attrValues[i]);
            }
            ps.executeUpdate();
            return getGeneratedKey( ps, 1);
        } catch( Exception e) {
            throw new GHException( "Failed to insert into table: logmeasurement_mrv - " + e.getMessage());
        } finally {
            if( ps != null) {
                try { ps.close(); } catch( SQLException e) {
                    Logger.getLogger( DbMeasurementStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }

            // The connection is closed after the statement, so each call gives its pooled
            // connection back whether the insert succeeded or failed.
            if( conn != null) {
                try { conn.close(); } catch( SQLException e) {
                    Logger.getLogger( DbMeasurementStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Dynamically generates the SQL statement for inserting a row into logmeasurement_mrv.
     * e.g. 2 attributes
     *  insert into logmeasurement_mrv( attr_id_1, attr_val_1, attr_id_2, attr_val_2 ) VALUES ( ?, ?, ?, ?)
     * @param numAttrs the number of attributes to generate
     * @return the SQL string
     */
    @Override
    protected String generateMRVInsertSQL( int numAttrs) {
        StringBuffer buffer = new StringBuffer( "insert into logmeasurement_mrv( ");

        // With 0 attributes no columns or placeholders are added, giving "insert into
        // logmeasurement_mrv(  ) VALUES ( )".
        if( numAttrs > 0) {
            for( int i = 1; i <= numAttrs; i++) {
                buffer.append( "attr_id_" + i).append( ", attr_val_" + i);
                if( i != numAttrs) {
                    buffer.append( ", ");
                }
            }
        }

        buffer.append( " ) VALUES ( ");

        if( numAttrs > 0) {
            // there is an id and value field for each attribute so there will be double the number of question marks.
            buffer.append( generateQuestionMarks( numAttrs * 2));
        }

        buffer.append( ")");
        return buffer.toString();
    }

    @Override
    protected String generateTSInsertSQL(int numCounters, int numStringCounters) {
        // The three fixed columns come first and account for the + 3 in the placeholder count
        // below; integer counter pairs follow, then string counter pairs.
        StringBuffer buffer =  new StringBuffer( "insert into logmeasurement_ts( logmeasurement_mrv_id, execution_id, time, " );

        // numStringCounters is counted within numCounters, so for 3 counters of which 1 is a
        // string, 2 ctr pairs and 1 strctr pair are written, and 3 * 2 + 3 = 9 placeholders are
        // generated.
        int intCounters = numCounters - numStringCounters;
        for( int i = 1; i <= intCounters; i++){
            buffer.append( "ctr_id_" + i).append( ", ctr_val_" + i);
            // The comma test compares with numCounters, not intCounters, so when string counters
            // follow, the last integer pair still gets a separating comma before the first strctr
            // column.
            if( i != numCounters) {

                buffer.append( ", ");
            }
        }

        for( int i = 1; i <= numStringCounters; i++){
            buffer.append( "strctr_id_" + i).append( ", strctr_val_" + i);
            if( i != numStringCounters) {

                buffer.append( ", ");
            }
        }

        buffer.append( " ) " + "VALUES ( ").
                append( generateQuestionMarks( numCounters * 2 + 3)). // the number of counters, double as each has an id and value field, plus 3 constant fields
                append( ")");
        return buffer.toString();
    }

    @Override
    protected String generateMRVSelectSQL(int attrSize) {
        // Builds a select that constrains all MAX_NUM_ATTRIBUTES attribute slots, so a stored row
        // with extra attributes does not match a shorter attribute list.
        StringBuffer buffer = new StringBuffer( "select id from logmeasurement_mrv where ");

        // i is declared outside the loop so that the null-check loop below starts at the first
        // unused slot, attrSize + 1. For example, 1 attribute with a maximum of 3 yields
        // "attr_id_1 = ? and attr_val_1 = ? and attr_id_2 IS null and attr_val_2 IS null and
        // attr_id_3 IS null and attr_val_3 IS null", which needs 2 bound values.
        int i = 1;
        for( i = 1; i <= attrSize; i++){
            buffer.append( "attr_id_" + i).append( " = ? and attr_val_" + i).append( " = ?");
            // Compared with MAX_NUM_ATTRIBUTES rather than attrSize, because null conditions
            // follow whenever attrSize is below the maximum.
            if( i != MAX_NUM_ATTRIBUTES) {

                buffer.append( " and ");
            }
        }

        // The remaining, unused attribute columns must be null
        for( ; i <= MAX_NUM_ATTRIBUTES; i++){
            buffer.append( "attr_id_" + i).append( " IS null and attr_val_" + i).append( " IS null");
            if( i != MAX_NUM_ATTRIBUTES) {

                buffer.append( " and ");
            }
        }
        return buffer.toString();
    }

    /**
     * Inserts a row into counter_details and returns the id
     */
    @Override
    protected long insertCounterDetail( String name, String type) throws GHException {
        // Inserts one counter_details row per call without checking for an existing name;
        // selectCounterDetail is the lookup for that.
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = m_dbPool.getConnection();
            ps = prepareCallable( conn, "insert into counter_details(name, type) VALUES (?, ?)");
            ps.setString( 1, name);
            ps.setString( 2, type);
            ps.executeUpdate();

            return getGeneratedKey( ps, 1);
        } catch( Exception e) {
            throw new GHException( "Failed to insert into table: counter_details - " + e.getMessage());
        } finally {
            if( ps != null) {
                try { ps.close(); } catch( SQLException e) {
                    Logger.getLogger( DbMeasurementStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }

            if( conn != null) {
                try { conn.close(); } catch( SQLException e) {
                    Logger.getLogger( DbMeasurementStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Returns the id of the first counter_details row with this name, or -1 when there is none.
     */
    @Override
    protected long selectCounterDetail(String name) throws GHException {
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = m_dbPool.getConnection();
            ps = conn.prepareStatement( "select id from counter_details where name=?");
            ps.setString( 1, name);
            ResultSet rs = ps.executeQuery();
            if( rs == null) {
                return -1;
            }

            if( !rs.next()) {
                return -1;
            }

            return rs.getLong(1);
        } catch( Exception e) {
            throw new GHException( "Failed to select from table: counter_details for counter name: " + name + " - " + e.getMessage());
        } finally {
            if( ps != null) {
                try { ps.close(); } catch( SQLException e) {
                    Logger.getLogger( DbMeasurementStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }

            if( conn != null) {
                try { conn.close(); } catch( SQLException e) {
                    Logger.getLogger( DbMeasurementStatsWorkItem.class.getName()).log( Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Gets the generated key after a prepared statement is executed.
     * @param stmt the statement
     * @param colNum  the column number
     * @return the generated key
     * @throws SQLException
     */
    private long getGeneratedKey( PreparedStatement stmt, int colNum) throws SQLException {
        ResultSet rs = null;
        try {
            // The result set is closed in finally even when no key row is found and SQLException
            // is thrown.
            rs = stmt.getGeneratedKeys();
            if( !rs.next()) {
                throw new SQLException( "Failed to retrieve id after insert.");
            }

            return rs.getLong( 1);
        } finally {
            if( rs != null) {
                rs.close();
            }
        }

    }

}
