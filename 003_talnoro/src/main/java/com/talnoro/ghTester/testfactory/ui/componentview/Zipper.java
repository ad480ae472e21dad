/*
 * Builds a ZIP archive on a caller's stream. The constructor writes an empty META-INF/ directory
 * entry, then project trees go under ProjectFiles/ and metadata (bytes, UTF-8 text or Properties)
 * goes under META-INF/. Every entry is opened, written and closed in turn on the one shared
 * ZipOutputStream, so calls must not overlap, and close must come last to finish the archive.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.google.common.base.Predicate;
import com.google.common.io.ByteStreams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper {
    private final ZipOutputStream m_zos;
    private static final String META_INF = "META-INF/";
    /**
     * Rejects only plain files whose names end in .rsh in any case, such as "Model.RSH".
     * Directories always pass, so the files inside them are still walked.
     */
    public static final Predicate<File> EXCLUDE_RSH_FILES = new Predicate<File>() {
        Pattern pattern = Pattern.compile("\\.rsh$", Pattern.CASE_INSENSITIVE);
        
        @Override
        public boolean apply(File file) {
            if (!file.isDirectory() && pattern.matcher(file.getName()).find()) {
                return false;
            }
            return true;
        }
    };
    
    public Zipper(OutputStream stream) throws IOException {
        m_zos = new ZipOutputStream(new BufferedOutputStream(stream));
        addDirectory(META_INF);
    }
    
    public void addProjectDirectory(
            File projectDir,
            Predicate<File> filenameFilter
            ) throws IOException {

        // A path that is not a directory adds nothing at all, not even the ProjectFiles/ entry.
        if (!projectDir.isDirectory())
            return;
        addDirectory ("ProjectFiles/", projectDir, filenameFilter);
    }

    private void addDirectory(String subdir) throws IOException {
        ZipEntry zipEntry = new ZipEntry(subdir);
        m_zos.putNextEntry(zipEntry);
        m_zos.closeEntry();
    }

    /**
     * Writes the directory entry first, then walks its children depth first. The subdir argument
     * must end with "/" because child paths are joined by concatenation, giving paths like
     * ProjectFiles/src/.
     */
    private void addDirectory(String subdir, File srcDirectory, Predicate<File> filenameFilter) throws IOException {
        addDirectory(subdir);
        for (File file : srcDirectory.listFiles()) {
            if (filenameFilter.apply(file)) {
                if (file.isDirectory()) {
                    addDirectory(subdir + file.getName() + "/", file, filenameFilter);
                }
                else {
                    addFile(subdir, file);
                }
            }
        }
    }

    public void addFile(String subdir, File srcFile) throws IOException {
        // With this step, "docs" and "docs/" both give the entry path "docs/a.txt".
        if (!subdir.endsWith("/")) {
            subdir += "/";
        }
        addFile (subdir + srcFile.getName(), new FileInputStream(srcFile));
    }

    private void addFile(String zipPath, InputStream src) throws IOException {
        ZipEntry zipEntry = new ZipEntry(zipPath);
        m_zos.putNextEntry(zipEntry);
        // Closing the buffer also closes the source, including the FileInputStream opened by the
        // public addFile. Only the entry on m_zos is ended, not the stream itself.
        try (BufferedInputStream bis = new BufferedInputStream(src)) {
            ByteStreams.copy(bis, m_zos);
        }
        m_zos.closeEntry();
    }

    public void addMetaInfFile(String filename, byte[] data) throws IOException {
        try(ByteArrayInputStream in = new ByteArrayInputStream(data)) {
            addFile (META_INF + filename, in);
        }
    }
    
    public void addMetaInfFile(String filename, String contents) throws IOException {
        addMetaInfFile(filename, contents.getBytes("UTF-8"));
    }
    
    public void addMetaInfFile(String filename, String description, Properties properties) throws IOException {
        ZipEntry zipEntry = new ZipEntry(META_INF + filename);
        m_zos.putNextEntry(zipEntry);
        // Properties.store leaves the stream open, so the archive can take more entries
        // afterwards.
        properties.store(m_zos, description);
        m_zos.closeEntry();
    }

    public void close() throws IOException {
        m_zos.close();
    }
}
