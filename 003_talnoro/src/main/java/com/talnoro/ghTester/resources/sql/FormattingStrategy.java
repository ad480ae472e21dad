/*
 * Converts binary, timestamp, BLOB and CLOB column values to strings; DEFAULT is a shared
 * DefaultFormattingStrategy instance.
 */
package com.talnoro.ghTester.resources.sql;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;

public interface FormattingStrategy {
    FormattingStrategy DEFAULT = new DefaultFormattingStrategy();

    String formatBinary(byte[] bytes);

    String formatTimestamp(Timestamp timestamp);

    String formatBlob(Blob blob) throws SQLException;

    String formatClob(Clob clob) throws SQLException;
}
