/*
 * Package-private fallback behind FormattingStrategy.DEFAULT: binary and BLOB contents become hex
 * via GeneralUtils, timestamps use Timestamp.toString, and CLOBs are read whole as text.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.utils.GeneralUtils;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;

class DefaultFormattingStrategy implements FormattingStrategy {

    @Override
    public String formatBinary(byte[] bytes) {
        return GeneralUtils.toHex(bytes);
    }

    @Override
    public String formatTimestamp(Timestamp timestamp) {
        return timestamp.toString();
    }

    @Override
    public String formatBlob(Blob blob) throws SQLException {
        // JDBC LOB positions start at 1, so reading from 1 for length bytes takes the entire
        // value.
        byte[] bytes = blob.getBytes(1, (int) blob.length());
        return GeneralUtils.toHex(bytes);
    }

    @Override
    public String formatClob(Clob clob) throws SQLException {
        return clob.getSubString(1, (int) clob.length());
    }
}
