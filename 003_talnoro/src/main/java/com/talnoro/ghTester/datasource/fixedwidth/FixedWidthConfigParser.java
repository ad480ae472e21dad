/*
 * Turns tab-separated text into column definitions. Each line not starting with # is split on tabs
 * and reduced to its first three non-empty tokens; if exactly three remain, they are read as a
 * name and two integers. The config type decides whether those integers are offset and width or
 * start and end positions. The supplied reader is closed when parsing ends, whether or not it
 * fails.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FixedWidthConfigParser {

    public Collection<FixedWidthColumn> parse(Reader in, FixedWidthConfigType type) throws IOException {
        try {
            List<FixedWidthColumn> columns = new ArrayList<FixedWidthColumn>();
            String line;
            BufferedReader config = new BufferedReader(in);
            // Counts every physical line from zero, comment and skipped lines included, so the row
            // in the error message is that zero-based line index.
            int count = 0;
            while ((line = config.readLine()) != null) {
                if (!line.startsWith("#")) {
                    String[] tokens = X_parseLine(line.split("\t"));

                    // Lines with fewer than three non-empty tokens, blank ones included, are
                    // skipped without error.
                    if (tokens.length == 3) {
                        FixedWidthColumn column = new FixedWidthColumn();
                        column.setColumnName(tokens[0].trim());
                        try {
                            if (type == FixedWidthConfigType.OffsetLength) {
                                column.setOffset(Integer.parseInt(tokens[1].trim()));
                                column.setWidth(Integer.parseInt(tokens[2].trim()));
                            } else {
                                Integer startChar = Integer.parseInt(tokens[1].trim());
                                Integer endChar = Integer.parseInt(tokens[2].trim());
                                column.setOffset(startChar);
                                // Width is end minus start, so start 5 and end 12 give offset 5
                                // and width 7, covering positions 5 through 11.
                                column.setWidth(endChar - startChar);
                            }
                            columns.add(column);
                            
                        } catch (NumberFormatException e) {
                            throw new IOException("The column definition at row "+count+" contains invalid numeric data");
                        }
                    }
                }
                count++;
            }
            return columns;
        } finally {
            in.close();
        }
    }

    /**
     * Keeps at most the first 3 non-empty tokens of a line, dropping any
     * further columns.
     */
    private String[] X_parseLine(String[] split) {
        
        ArrayList<String> valid = new ArrayList<String>();
        int tokensFound = 0;
        // Consecutive tabs yield empty strings that are skipped here, so "name\t\t0\t5" gives the
        // tokens name, 0 and 5.
        for (int i=0; i < split.length && tokensFound != 3; i++) {
            if (split[i].length() > 0 ) {
                valid.add(split[i]);
                tokensFound++;
            }
        }
        
        return valid.toArray(new String[0]);
    }
}
