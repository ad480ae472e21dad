package com.talnoro.ghTester.expressions;

import java.io.File;
import java.io.FileFilter;

public class CustomFunctionsFileFilter implements FileFilter {

    /**
     * Both name checks ignore case, so 'Plugins' is treated as 'plugins' and '.JAR' as '.jar'.
     */
    @Override
    public boolean accept(final File file) {
        // Folders other than 'plugins' are accepted if they look like
        // potential bundle roots
        if (file.isDirectory() && !file.getName().toLowerCase().equals("plugins")) {  //$NON-NLS-1$
            // A 'plugins' folder falls to the jar check and is rejected, because the loader scans
            // it separately.
            return X_isPotentialBundleFolder(file);
        } else {
            // Everything else is accepted only if it is a JAR file.
            return file.getName().toLowerCase().endsWith(".jar");
        }
    }
    
    /**
     * A folder counts as a bundle root only when it has a META-INF subfolder.
     */
    private boolean X_isPotentialBundleFolder(final File file) {
        final File manifestFolder = new File(file, "META-INF"); //$NON-NLS-1$
        if (manifestFolder.exists() && manifestFolder.isDirectory()) {
            return true;
        }
        return false;
    }
}
