package com.talnoro.ghTester.datamodel.refactor;

/**
 * The message names only the file, and no cause is attached.
 */
public class FileReadException extends EntityStoreException {
    public FileReadException(String file) {
        super("Unable read from file " + file);
    }
}
