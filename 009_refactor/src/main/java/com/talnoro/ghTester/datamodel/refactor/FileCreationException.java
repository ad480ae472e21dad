package com.talnoro.ghTester.datamodel.refactor;

import java.io.IOException;

/**
 * The IOException is kept as the cause, so its detail is not lost.
 */
public class FileCreationException extends EntityStoreException {
    public FileCreationException(String file, IOException e) {
        super("Unable to create file: " + file, e);
    }
}
