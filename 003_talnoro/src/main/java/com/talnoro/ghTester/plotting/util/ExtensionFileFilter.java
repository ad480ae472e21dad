/*
 * Decides which files a Swing file chooser lists: a name ending in any added extension passes, and
 * so does a directory when the constructor allowed them.
 */
package com.talnoro.ghTester.plotting.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Filter files based on their extensions.
 * 
 */
public class ExtensionFileFilter extends FileFilter {
    private String description;

    private List<String> extensionList = new ArrayList<String>();

    private boolean allowDirectories;

    public ExtensionFileFilter(String description, boolean allowDirectories) {
        this.description = description;
        this.allowDirectories = allowDirectories;
    }

    @Override
    public boolean accept(File file) {
        String fileName = file.getName();
        // This is a case-sensitive suffix test on the bare name, so "log" also accepts "catalog"
        // and ".TXT" misses ".txt"; with no extensions added, only directories can pass.
        for (String extension : extensionList) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }

        if (this.allowDirectories && file.isDirectory()) {
            return true;
        }

        return false;
    }

    public void addExtension(String extension) {
        extensionList.add(extension);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
