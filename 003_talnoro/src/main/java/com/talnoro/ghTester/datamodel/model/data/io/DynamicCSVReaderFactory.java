/*
 * Opens a named CSV file by trying comma and then tab as the delimiter, and accepts the first one
 * whose first line splits into more than one column.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import com.google.common.base.Predicate;

import java.io.IOException;
import java.io.Reader;

class DynamicCSVReaderFactory {

    private static char DEFAULT_DELIMITER = ',';

    private static char TAB_DELIMITER = '\t';

    private static char[] DELIMITERS = {DEFAULT_DELIMITER,TAB_DELIMITER};

    private DynamicCSVReaderFactory() {
    }
    
    private static final Predicate<String[]> MORE_THAN_ONE_COLUMN = new Predicate<String[]>() {

        @Override
        public boolean apply(String[] columns) {
            if( columns != null && columns.length > 1 ) {
                return true;
            } else {
                return false;
            }
        }
    };
    
    public static ValidatableCSVReader createFor(CSVDataReader.ReaderResolver file, String filename) throws IOException, InvalidDataModelCSVException{
        for(char d: DELIMITERS){
            // A fresh reader is opened for each attempt because validation consumes the first
            // line. Null means the file is missing.
            Reader source = file.read(filename);
            if (source == null) {
                return null;
            }
            ValidatableCSVReader reader = new ValidatableCSVReaderImpl(source, d, MORE_THAN_ONE_COLUMN);
            if(reader.isValid()){
                return reader;
            }
        }
        // Example: a header with a single cell fails under both delimiters and ends here.
        throw new InvalidDataModelCSVException(filename, "Invalid data model csv file : " + filename);
    }
}
