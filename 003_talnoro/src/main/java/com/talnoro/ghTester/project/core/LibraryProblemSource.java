/*
 * Holds the file and description behind a missing-jar problem, and returns the description from
 * both getDescription and toString.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.problems.ProblemSource;

import java.io.File;

public class LibraryProblemSource implements ProblemSource{
    
    private final File m_missingFile;
    private final String m_description;

    public LibraryProblemSource(File missingFile, String id, String description) {
        super();
        m_missingFile = missingFile;
        m_description = description;
    }
    
    /**
     * Gives callers the File itself, which the problem message only shows as a path.
     */
    public File getMissingFile() {
        return m_missingFile;
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    @Override
    public String toString() {
        return getDescription();
    }

}
