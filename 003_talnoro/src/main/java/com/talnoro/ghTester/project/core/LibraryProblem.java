/*
 * Reports a missing jar as an error-level problem whose message shows the file's absolute path,
 * with a source that keeps the file and description.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;

import java.io.File;
import java.text.MessageFormat;

public class LibraryProblem extends AbstractProblem {

    public LibraryProblem(File missingFile, String id, String description) {
        // missingFile must be non-null, since its absolute path is read.
        super(new LibraryProblemSource(missingFile, id, description), MessageFormat.format(GHMessages.LibraryProblem_jarFileDoesNotExist, missingFile.getAbsolutePath()), Problem.ERROR);
    }

    @Override
    public int getType() {
        // Same type number as NoLibraryDefinedProblem.
        return 99;
    }

    @Override
    public String getTypeDescription() {
        return "Missing jar files";
    }
}
