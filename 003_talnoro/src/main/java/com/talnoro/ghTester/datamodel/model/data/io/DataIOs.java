/*
 * Connects the CSV reader and writer to an Eclipse project, where each named data model is the
 * folder DataModels/<name> holding Type.csv and Type_column.csv files in UTF-8. The resolver and
 * the output processor close over project and name and locate the file on each call.
 * CoreExceptions from the workspace are rethrown unchecked, except in refresh, which only logs
 * them. substitute serves both directions, mapping between null and the null literal.
 */
package com.talnoro.ghTester.datamodel.model.data.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EClass;

public class DataIOs {

    public static String getModelLocationStringOf(IProject project, String name) {
        return getModelFolderOf(project, name).getLocation().toOSString();
    }

    private static IFolder getModelFolderOf(IProject project, String name) {
        return project.getFolder("DataModels").getFolder(name);
    }

    public static DataReader createNamedDataReader(IProject project, String name) {
        return new CSVDataReader(createInputStreamResolver(project, name));
    }

    private static CSVDataReader.ReaderResolver createInputStreamResolver(final IProject project, final String name) {
        return new CSVDataReader.ReaderResolver() {

            @Override
            public Reader read(String filename) {
                // A missing file gives null instead of an exception, and the reader turns that
                // into an empty result.
                IFile source = getModelFolderOf(project, name).getFile(filename);
                if (source.exists()) {
                    try {
                        InputStream stream = source.getContents();
                        return stream == null ? null : new InputStreamReader(stream, getCharset());
                    } catch (CoreException e) {
                        throw new RuntimeException(e);
                    }
                }
                return null;

            }
        };
    }

    public static DataWriter createNamedDataWriter(IProject project, String name) {
        return new CSVDataWriter(createOutputProcessor(project, name));
    }

    private static CSVDataWriter.OutputProcessor createOutputProcessor(final IProject project, final String name) {
        return new CSVDataWriter.OutputProcessor() {

            @Override
            public void write(String filename, String contents) {
                try {
                    // The parent is created before the child, so the order of the two create calls
                    // matters.
                    IFolder root = project.getFolder("DataModels");
                    IFolder folder = root.getFolder(name);
                    IFile file = folder.getFile(filename);
                    if(!folder.exists()) {
                        if(!root.exists()) {
                            root.create(true, false, null);
                        }
                        folder.create(true, false, null);
                        
                    }
                    // An existing file is overwritten in place with force set and no local history
                    // kept. Otherwise the file is created.
                    if (file.exists()) {
                        file.setContents(asInputStream(contents), true, false, null);
                    } else {
                        file.create(asInputStream(contents), true, null);
                    }
                } catch (CoreException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    private static InputStream asInputStream(String contents) {
        return new ByteArrayInputStream(contents.getBytes(DataIOs.getCharset()));
    }

    static Charset getCharset() {
        return Charset.forName("UTF-8");
    }

    static String getFilename(EClass type) {
        return type.getName() + ".csv";
    }

    /**
     * Example: type Person and column friends give Person_friends.csv.
     */
    static String getFilename(EClass type, String column) {
        return type.getName() + "_" + column + ".csv";
    }

    private DataIOs() {
    }

    /**
     * Values in this data file which match this token will be <code>null</code>
     * in the model.
     * 
     * @return the <i>not</i> <code>Nullable</code> token.
     */
    public static String getDefaultNullLiteral() {
        return "NULL";
    }

    /**
     * Replaces in place each element equal to from (or each null when from is null) with to, and
     * returns the same array. A null array comes back as null, which the readers use to detect the
     * end of input. Example: [a, NULL] with from NULL and to null becomes [a, null].
     */
    static <T> T[] substitute(T[] array, T from, T to) {
        if (array != null) {
            if (from == null) {
                for (int i = 0; i < array.length; i++) {
                    if (array[i] == null) {
                        array[i] = to;
                    }
                }
            } else {
                for (int i = 0; i < array.length; i++) {
                    if (from.equals(array[i])) {
                        array[i] = to;
                    }
                }
            }
        }
        return array;
    }
    
    public static void refresh( IProject project, String dataModelName ) {
        try {
            // Re-reads only the model folder and its direct children from disk. A failure is
            // logged as a warning and not rethrown.
            DataIOs.getModelFolderOf(project, dataModelName).refreshLocal( IResource.DEPTH_ONE, null );
        } catch (CoreException ex) {
            Logger.getLogger(DataIOs.class.getName()).log(Level.WARNING, null, ex);
        }
    }
}
