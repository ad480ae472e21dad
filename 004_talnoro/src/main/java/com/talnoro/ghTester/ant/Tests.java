package com.talnoro.ghTester.ant;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileList;
import org.apache.tools.ant.types.FileSet;

/**
 * Container of test references for other tasks. It runs nothing itself.
 */
public class Tests extends Task {

    private final List<Test> tests = new ArrayList<Test>();

    private FileSet fileSet; // deprecated
    private FileList filelist; // deprecated

    /**
     * Adds a test
     * @param test
     */
    public void addTest(Test test) {
        tests.add(test);
    }

    /**
     * @return the tests
     */
    public List<Test> getTests() {
        // Returns the live list, so a caller's changes alter this task's tests.
        return tests;
    }

    /**
     * Adds a fileset containing tests to run
     * @param fs
     * @throws BuildException
     * @deprecated
     */
    @Deprecated
    public void addFileset(FileSet fs) throws BuildException {
        // Each call replaces the previous fileset, so only the last nested fileset is used.
        this.fileSet = fs;
    }

    /**
    * Adds a filelist containing tests to run
    * @param fl
    * @throws BuildException
    * @deprecated
    */
    @Deprecated
    public void addFilelist(FileList fl) throws BuildException {
        this.filelist = fl;
    }

    /**
     * Utility method for acquiring the set of test refs for this projects
     * @return
     * @throws BuildException
     */
    public List<String> getTestReferences() throws BuildException {
        // Order is nested tests, then fileset matches, then filelist entries. Duplicates are kept.
        List<String> refs = new ArrayList<String>();

        for (Test t : tests) {
            refs.add(t.getRef());
        }

        if (this.fileSet != null) {
            X_processFileset(refs);
        }
        if (this.filelist != null) {
            X_processFilelist(refs);
        }

        return refs;
    }

    private void X_processFileset(List<String> testPaths) throws BuildException {
        DirectoryScanner ds = fileSet.getDirectoryScanner(getProject());
        // Included file names are relative to the fileset's base directory, not absolute paths.
        String[] includedFiles = ds.getIncludedFiles();

        for (int i=0; i<includedFiles.length; i++) {
            testPaths.add(includedFiles[i]);
        }
    }

    private void X_processFilelist(List<String> testPaths) throws BuildException {
        String[] includedFiles = filelist.getFiles(getProject());

        for (int i=0; i<includedFiles.length; i++) {
            testPaths.add(includedFiles[i]);
        }

    }
}
