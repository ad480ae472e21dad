package com.talnoro.ghTester.csv;

import au.com.bytecode.opencsv.CSVReader;

import java.io.Reader;

public class CSVReaders {

    public static CSVReader newReader(Reader reader, char delim){
        return newReader(reader, delim, 0);
    }
    
    public static CSVReader newReader(Reader reader){
        return newReader(reader, ',');
    }

    public static CSVReader newReader(Reader reader, char delim, int skipLines){
        // Quotes are '"'; U+FFFE, a Unicode noncharacter, is the escape, so backslashes are read
        // as literal data.
        return new CSVReader(reader, delim, '"', '\ufffe', skipLines); 
    }
}
