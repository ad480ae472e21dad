/*
 * Accepts files dragged onto the schema library and passes them to the add-schema button.
 * canImport accepts only the Java file-list flavor. importData reads the dropped list as an array
 * and reports success only when addSchemas returns a non-null result.
 */
package com.talnoro.ghTester.schema.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

/**
 * Allows new files to be dropped onto the schemaLibraryComponent so they can be imported
 * into the project
 */
class SchemaLibraryComponentTransferHandler extends TransferHandler {
    /**
     * This button receives every dropped file array.
     */
    private final AddSchemaSplitButton m_createSchemaButton;

    /**
     * 
     * @param createSchemaButton
     *            The AddSchemaSplitButton to invoke for creating and adding schemas
     */
    public SchemaLibraryComponentTransferHandler(AddSchemaSplitButton createSchemaButton) {
        this.m_createSchemaButton = createSchemaButton;
    }

    @Override
    public boolean canImport(TransferSupport info) {
        return info.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport info) {
        File[] files = X_getFiles(info);
        if (files != null) {
            // A null result from addSchemas makes the drop report failure.
            if (this.m_createSchemaButton.addSchemas( files ) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null if the transferable cannot supply a file list or reading it throws an
     * IOException; both cases are logged at SEVERE.
     */
    private File[] X_getFiles(TransferSupport info) {
        try {
            @SuppressWarnings("unchecked")
            List<File> list = (List<File>) info.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            return list.toArray(new File[list.size()]);
        } catch (UnsupportedFlavorException exception) {
            Logger.getLogger(SchemaLibraryComponentTransferHandler.class.getName()).log(Level.SEVERE, null, exception);
        } catch (IOException exception) {
            Logger.getLogger(SchemaLibraryComponentTransferHandler.class.getName()).log(Level.SEVERE, null, exception);
        }
        return null;
    }
}
