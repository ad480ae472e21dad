/*
 * Reads delimited text from a Reader row by row and passes each row to a SimpleDataSourceHandler.
 * A row is handed over either as column names followed by data rows, or as data rows with only a
 * column count. parse checks the separator and chooses a row source, then readAll drives that
 * source: the first row read decides the header case, extra rows are dropped through skipLines,
 * and the rest are streamed with progress reporting and a cancel check. Two NextLine
 * implementations share the iterator contract: NextCsvLine honours quoted separators through
 * opencsv, while NextSimpleLine splits each line itself and ignores quoting. Rows before the
 * header are discarded inside the row source before the first row is returned.
 */
package com.talnoro.ghTester.datasource.file;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.ghTester.csv.CSVReaders;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.util.SimpleDataSourceHandler;
import com.talnoro.ghTester.nls.GHMessages;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class SimpleDataSourceParser {

    /**
     * Count of rows discarded before the first row. Null also means the first row is data rather
     * than column names.
     */
    private final Integer numOfRowsBeforeColumnNames;
    private final String separator;
    /**
     * Rows skipped after the header. Without a header, the first row read counts toward this
     * number, so 2 drops two rows and the third becomes data row 0.
     */
    private final int numOfRowsToSkip;
    /**
     * Honoured only when the separator is a single character, because the CSV reader takes one
     * char.
     */
    private final boolean escapeQuotedSeparators;

    public SimpleDataSourceParser(String separator, Integer numOfRowsBeforeColumnNames, int numOfRowsToSkip, boolean escapeQuotedSeparators) {
        this.separator = separator;
        this.numOfRowsToSkip = numOfRowsToSkip;
        this.escapeQuotedSeparators = escapeQuotedSeparators;

        this.numOfRowsBeforeColumnNames = numOfRowsBeforeColumnNames;
    }

    public void parse(Reader in, long maxLines,
            SimpleDataSourceHandler handler, IProgressMonitor monitor)
            throws IOException, DataSourceException, InterruptedException {

        // A null or empty separator is rejected before any input is read.
        if (this.separator == null || this.separator.length() <= 0) {
            throw new DataSourceException("The delimiter must be at least one character!");
        }

        int skip = this.numOfRowsBeforeColumnNames == null ? 0 : this.numOfRowsBeforeColumnNames.intValue();

        NextLine nextLine = null;
        // Quote-aware parsing needs a single-char separator. A multi-char separator falls back to
        // NextSimpleLine even when escaping is requested.
        if (this.escapeQuotedSeparators && this.separator.length() <= 1) {
            nextLine = new NextCsvLine(in, this.separator, skip);
        } else {
            // Does not ignore separators inside quoted strings
            nextLine = new NextSimpleLine(in, this.separator, skip);
        }

        boolean hasSetColumnNames = readAll(nextLine, handler, monitor, maxLines);

        // readAll returns false when the input has no rows, or when skipping uses up every row in
        // the header-less case.
        if (!hasSetColumnNames) {
            throw new DataSourceException("No data parsed");
        }
    }

    /**
     * Returns whether a first row reached the handler. Row numbers given to rowData start at 0 and
     * count data rows only. maxLines caps that count, and zero or less means no limit; for
     * example, maxLines 3 without a header yields rows 0, 1 and 2.
     */
    private boolean readAll(NextLine iterator, SimpleDataSourceHandler handler, IProgressMonitor monitor, long maxLines) throws IOException, DataSourceException, InterruptedException {
        boolean hasColumns = false;
        int lineNum = 0;
        String [] line;

        // The first row read is treated as the header whenever numOfRowsBeforeColumnNames is set,
        // even if its value is 0.
        if ((line = iterator.nextLine()) != null) {
            if (this.numOfRowsBeforeColumnNames != null) {
                hasColumns = true;
                handler.columns(line);
                skipLines(iterator, this.numOfRowsToSkip);
            } else {
                // The row already read counts as one skipped row, so only numOfRowsToSkip - 1 more
                // are dropped before the first data row is read.
                if(this.numOfRowsToSkip > 0) {
                    skipLines(iterator, this.numOfRowsToSkip - 1);
                    line = iterator.nextLine();
                    if (line == null) {
                        return false;
                    }
                }

                hasColumns = true;
                // Without a header, the handler learns only the width, taken from the first data
                // row.
                handler.unknownColumns(line.length);
                handler.rowData(lineNum++, line);
            }
        }

        int rowDataCount = 1;
        // The next line is read before maxLines is checked, so once the cap is reached one more
        // row is consumed but not delivered.
        while ((line = iterator.nextLine()) != null
            && (maxLines <= 0 || lineNum < maxLines)) {

            // The label, cancel check and worked(1) run for each row, so a cancel stops before the
            // current row reaches the handler.
            monitor.subTask(MessageFormat.format(GHMessages.SimpleDataSourceParser_analysingTestDataRow, rowDataCount));
            if (monitor.isCanceled()) {
                throw new InterruptedException("Simple Data Source interrupted");
            }

            handler.rowData(lineNum++, line);
            monitor.worked(1);

            rowDataCount++;
        }

        return hasColumns;
    }

    /**
     * Each skip goes through the row source, so NextCsvLine drops whole records and NextSimpleLine
     * drops physical lines. A count of zero or less skips nothing.
     */
    private static void skipLines(NextLine lines, int numOfRowsToSkip) throws IOException {
        while (numOfRowsToSkip > 0) {
            lines.skipLine();
            numOfRowsToSkip--;
        }
    }

    private static class NextSimpleLine implements NextLine {
        private final BufferedReader reader;
        private final String separator;
        /**
         * Set once the leading rows have been discarded, so skipToHeader does its work only on the
         * first call.
         */
        private boolean hasSkipped = false;
        private int skip;

        public NextSimpleLine(Reader reader, String separator, int skip) {
            this.reader = new BufferedReader(reader);
            this.separator = separator;
            this.skip = skip;
        }

        @Override
        public String[] nextLine() throws IOException {
            skipToHeader();
            return parseLine(this.reader.readLine(), this.separator);
        }

        @Override
        public void skipLine() throws IOException {
            skipToHeader();
            this.reader.readLine();
        }

        @Override
        public void close() throws IOException {
            this.reader.close();
        }

        /**
         * Discards the configured leading lines on the first nextLine or skipLine call. At end of
         * input readLine just returns null, so a short file does not fail here.
         */
        private void skipToHeader() throws IOException {
            if (!this.hasSkipped) {
                while (this.skip-- > 0) {
                    this.reader.readLine();
                }
                this.hasSkipped = true;
            }
        }

        /**
         * Returns null for a null line, which readAll treats as end of input.
         */
        private static String[] parseLine(String line, String delim) {
            if (line != null) {
                List<String> ret = new ArrayList<String>();

                if ( delim.length() > 1 ) { // multi-character separator

                    // String.split drops trailing empty fields, so with the separator "||" the
                    // line "a||b||" gives [a, b].
                    String[] s = line.split(Pattern.quote(delim));

                    for (int i = 0; i < s.length; i++) {
                        ret.add(s[i]);
                    }

                } else {

                    // Delimiters come back as tokens so empty fields can be detected. "a,,b"
                    // yields a, empty, b, and ",a" yields empty, a. "a," yields just a, and an
                    // empty line yields no fields.
                    StringTokenizer st = new StringTokenizer(line, delim, true);

                    boolean expectingToken = true;

                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        if (expectingToken) {
                            if ((token.length() == 1) && (delim.indexOf(token) != -1)) {
                                //expected a token but got the delim twice - write empty string
                                ret.add("");
                                continue;
                            } else {
                                ret.add(token);
                                expectingToken = false;
                            }
                        } else {
                            // got delim as expected - can expect token again
                            expectingToken = true;
                        }
                    }
                }

                return ret.toArray(new String[ret.size()]);
            }

            return null;
        }
    }

    private static class NextCsvLine implements NextLine {

        private final CSVReader reader;

        public NextCsvLine(Reader reader, String separator, int skip) {
            // The skip count is handed to the CSVReaders factory, so leading rows are dropped
            // there and not in this class.
            this.reader = CSVReaders.newReader(reader, separator.charAt(0), skip);
        }

        @Override
        public String[] nextLine() throws IOException {
            return this.reader.readNext();
        }

        @Override
        public void skipLine() throws IOException {
            // Reads and discards one full record.
            nextLine();
        }

        @Override
        public void close() throws IOException {
            this.reader.close();
        }
    }

    private static interface NextLine extends Closeable {
        public String [] nextLine() throws IOException;

        public void skipLine() throws IOException;
    }
}
