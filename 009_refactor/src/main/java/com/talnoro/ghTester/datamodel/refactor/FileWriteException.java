package com.talnoro.ghTester.datamodel.refactor;

/**
 * The message names only the file, and no cause is attached.
 */
public class FileWriteException extends EntityStoreException {
    public FileWriteException(String file) {
        super("Unable write to file " + file);
    }
}
