package com.talnoro.ghTester.results.model;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs one query at a time and lets another thread cancel it.
 */
public class CancellablePreparedStatementExecutor {

  private volatile boolean m_isCancelled = false;
  private volatile PreparedStatement m_statement = null;

  ResultSet executeQuery(PreparedStatement statement) throws SQLException {
    // Once a statement has been cancelled, it can never be executed again
    // (the flag may have been set before the execution started).
    synchronized (this) {
      if ( !m_isCancelled ) {
        m_statement = statement;
      }
    }

    try {
      // A null here means cancel() ran first, so null is returned and the statement is never
      // executed.
      if(m_statement == null) {
        return null;
      }

      return statement.executeQuery();
    }
    finally {
      synchronized (this) {
        m_statement = null;
      }
    }
  }

  public void cancel() {
    synchronized (this) {
      // The lock keeps the finally block from clearing the statement between this check and
      // cancel().
      if ( m_statement != null ) {
        try {
          m_statement.cancel();
        }
        catch (SQLException e) {
          e.printStackTrace();
        }
      }
      m_isCancelled = true;
    }
  }
}
