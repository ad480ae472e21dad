/*
 * Small file helpers for swapping a trailing extension and for opening buffered data streams on a
 * file.
 */
package com.talnoro.ghTester.performance.dbcache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    
    /**
     * ext goes into a regex anchored at the end, so /tmp/iterationCache42.idc with idc and stc
     * gives /tmp/iterationCache42.stc; a path without that ending comes back unchanged, as an
     * absolute path.
     */
    public static File replaceExtension(File f, String ext, String rep) {
        final String matchRegex = "\\." + ext + "$";
        return new File(f.getAbsolutePath().replaceAll(matchRegex, "." + rep));
    }
    
    public static DataInputStream createInputStream(File f) throws IOException {
        return new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
    }
    
    public static DataOutputStream createOutputStream(File f) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
    }

}
