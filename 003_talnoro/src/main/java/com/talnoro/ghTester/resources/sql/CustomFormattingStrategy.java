/*
 * Formats JDBC values as strings, letting DbConnectionParameters control timestamps and handing
 * binary, BLOB and CLOB values, and timestamps when formatting is switched off, to
 * FormattingStrategy.DEFAULT. The parameters are queried on every call, so later calls see their
 * current values.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.jdbc.DbConnectionParameters;

import java.math.RoundingMode;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * {@link FormattingStrategy} default implementation with formatting options configured on {@link DbConnectionParameters}
 *
 *
 */
public class CustomFormattingStrategy implements FormattingStrategy {

    private final FormattingStrategy delegate;
    /**
     * Renders the whole-second part in the JVM's default time zone; the fraction is appended
     * separately because this pattern has no sub-second field.
     */
    private final DateFormat timestampDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final DbConnectionParameters dbConnectionParameters;

    public CustomFormattingStrategy(DbConnectionParameters dbConnectionParameters) {
        this.dbConnectionParameters = dbConnectionParameters;
        delegate = FormattingStrategy.DEFAULT;
    }

    @Override
    public String formatBinary(byte[] bytes) {
        return delegate.formatBinary(bytes);
    }

    @Override
    public String formatTimestamp(Timestamp timestamp) {
        if (dbConnectionParameters.isTimestampFormattingEnabled()) {
            String baseTimestampString = timestampDateFormat.format(timestamp);
            int timestampPrecision = dbConnectionParameters.getTimestampPrecision();
            // A precision of zero or less drops the fraction entirely; otherwise the nanos are
            // rounded to that many digits, e.g. 123456789 nanos at precision 3 appends .123.
            if(timestampPrecision > 0) {
                return baseTimestampString + "." + nanosToFractionalSecondPortion(timestamp.getNanos(), timestampPrecision, dbConnectionParameters.isTimestampFormatZero());
            } else {
                return baseTimestampString;
            }
        } else {
           return delegate.formatTimestamp(timestamp);
        }
    }

    @Override
    public String formatBlob(Blob blob) throws SQLException {
        return delegate.formatBlob(blob);
    }

    @Override
    public String formatClob(Clob clob) throws SQLException {
        return delegate.formatClob(clob);    }

    /**
     * Divides nanos by one second's worth (1,000,000,000) to get a fraction, formats it with
     * exactly precision digits rounding half up, and keeps only the digits after the point. With
     * formatZeros false and nanos 0 it returns "0" whatever the precision, so the timestamp ends
     * in .0.
     */
    private static String nanosToFractionalSecondPortion(int nanos, int precision, boolean formatZeros) {
        if(formatZeros || nanos != 0) {
            double fractionOfASecond = (double) nanos / TimeUnit.SECONDS.toNanos(1);
            // locale-independent symbols so that the decimal separator is always '.'
            DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
            df.setMinimumFractionDigits(precision);
            df.setMaximumFractionDigits(precision);
            df.setRoundingMode(RoundingMode.HALF_UP);
            df.setGroupingUsed(false);
            String decimal = df.format(fractionOfASecond);
            return decimal.substring(decimal.indexOf(".") + 1);
        } else {
            return "0";
        }
    }
}
