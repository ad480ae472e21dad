/*
 * Scans delimited text and returns the largest number of fields found on any one line.
 * getMaximumColumnCount reads the whole Reader with one of two parsers. When quoted separators are
 * to be honoured and the delimiter is one character, it uses an opencsv reader built by
 * CSVReaders. Otherwise it reads line by line and passes each line to parseLine. parseLine splits
 * on a longer delimiter as a literal regex, or walks a single-character tokenizer that also counts
 * empty fields, and maps configured marker text to null or empty.
 */
package com.talnoro.ghTester.datasource.file;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.ghTester.csv.CSVReaders;
import com.talnoro.ghTester.datasource.DataSourceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Determines the maximum number of columns by parsing the file
 */
public class SimpleDatasourceUtils {
    public static int getMaximumColumnCount(Reader in, String seperator, boolean escapeQuotedSeparators, 
            boolean treatEmptyStringAsNull, boolean treatTextAsNull, String treatTextAsNullValue, boolean treatTextAsEmpty, String treatTextAsEmptyValue) throws IOException, DataSourceException {
        
        int maxColumns = 0;
        
        String delim = seperator;
        if( delim.length() > 0 ) {
            int lineNum = 0;
             
            if (escapeQuotedSeparators && delim.length() <= 1) {
                CSVReader csvReader = CSVReaders.newReader(in, delim.charAt(0));
                String[] line;
                while ((line = csvReader.readNext()) != null) {
                    if (line.length > maxColumns) {
                        maxColumns = line.length;
                    }
                }
            }
            else {
                BufferedReader reader = new BufferedReader(in);
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only the size of the parsed list matters here. Null or empty mapping
                    // replaces a token but never adds or removes one, so it cannot change the
                    // count.
                    int count = parseLine(line, delim, lineNum, false, treatEmptyStringAsNull, treatTextAsNull, treatTextAsNullValue, treatTextAsEmpty, treatTextAsEmptyValue).size();
                    if (count > maxColumns) {
                        maxColumns = count;
                    }
                    // The counter advances once per physical line read, counting from zero.
                    lineNum ++;
                }
            }
        } else {
            // An empty delimiter is rejected before any input is read, so the Reader is left
            // untouched.
            throw new DataSourceException("The delimiter must be at least one character!");
        } 
        
        return maxColumns;
    }

    private static ArrayList<String> parseLine(String line, String delim, int lineNum, boolean isColumnHeader, boolean treatEmptyStringAsNull, 
            boolean treatTextAsNull, String treatTextAsNullValue, boolean treatTextAsEmpty, String treatTextAsEmptyValue) throws DataSourceException {
        ArrayList<String> ret = new ArrayList<String>();

        if( delim.length() > 1 ) {
            // String.split drops trailing empty strings. With delimiter ";;", the line "a;;b;;"
            // gives 2 tokens, not 3, while "a;;;;b" gives 3 because of its inner empty field.
            String[] tokens = line.split(escapeDelimiter(delim));
            for (int i=0; i<tokens.length; i++) {
                String token = tokens[i];
                if (!isColumnHeader && token != null) {
                    if (treatTextAsNull && token.equals(treatTextAsNullValue)) {
                        token = null;
                    }
                    else if (treatTextAsEmpty && token.equals(treatTextAsEmptyValue)) {
                        token = "";
                    }
                }
                ret.add(token);
            }
        } else {
            // Setting returnDelims to true makes the delimiter come back as a token. Without it,
            // consecutive delimiters would merge and empty fields would go uncounted.
            StringTokenizer st = new StringTokenizer(line, delim, true);
            
            boolean expectingToken = true;
            
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (expectingToken) {
                    // A delimiter arriving while a value is expected marks an empty field, so one
                    // entry is added and the parser stays in value mode. Tracing "a,,b" gives a,
                    // comma, comma, b, which yields 3 fields. ",a" gives 2 fields. "a," gives 1,
                    // because a trailing delimiter adds nothing.
                    if (token.length() == 1 && delim.indexOf(token) != -1) {
                        if (!isColumnHeader) {
                            if (treatTextAsNull && "".equals(treatTextAsNullValue)) {
                                token = null;
                            }
                            else if (treatTextAsEmpty && "".equals(treatTextAsEmptyValue)) {
                                token = "";
                            }    
                        }
                        ret.add(token);
                    }
                    else {
                        if (!isColumnHeader) {
                            if (treatTextAsNull && token.equals(treatTextAsNullValue)) {
                                token = null;
                            }
                            else if (treatTextAsEmpty && token.equals(treatTextAsEmptyValue)) {
                                token = "";
                            }
                        }
                        ret.add(token);
                        expectingToken = false;
                    }
                }
                else {
                    // A delimiter after a value only closes that field and switches back to
                    // expecting the next value.
                    expectingToken = true;
                }
            }
        }

        return ret;
    }

    /**
     * Wraps the delimiter in \Q...\E so that regex metacharacters in it, such as "|" or ".", are
     * matched literally by split.
     */
    private static String escapeDelimiter(String delim) {
        return new StringBuilder("\\Q").append(delim).append("\\E").toString();
    }
}
