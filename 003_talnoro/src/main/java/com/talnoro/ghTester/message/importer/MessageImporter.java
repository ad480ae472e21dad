package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.utils.throwable.GHException;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Interface for all message importers.
 *
 */
interface MessageImporter {

    /**
     * Imports <code>fromResource</code> into <code>target</code> at
     * <code>importPart</code>.
     * <p>
     * Implementations decide whether the copy of <code>fromResource</code> is
     * static or linked.
     *
     * @param fromResource The resource to import
     * @param target The {@link ImportTarget} being imported to
     * @param importPart The part to import into (header, body, header and body).
     * @throws UnsupportedFlavorException passed through from import
     * @throws IOException passed through from import
     * @throws GHException passed through from import
     */
    void doImport(AbstractMessageResource fromResource, ImportTarget target, ImportPart importPart) throws UnsupportedFlavorException, IOException, GHException;

}
