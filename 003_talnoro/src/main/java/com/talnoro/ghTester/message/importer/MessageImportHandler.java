/*
 * Handles a message import request: the import-type preference selects a linked or a static
 * importer, and that importer receives only the first message together with the target and the
 * part to import into.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.workspace.preferences.ImportTypePref;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.throwable.GHException;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

class MessageImportHandler {

    static void handleImport(List<GHMessageResource> messages, ImportTarget target, ImportTypePref importType, Project project, ImportPart targetPart)
            throws UnsupportedFlavorException, IOException, GHException {

        MessageImporter importer = null;
        // Any preference other than LINK, including null, falls through to a static copy.
        if (importType == ImportTypePref.LINK) {
            importer = new LinkedMessageImporter();
        } else {
            importer = new StaticMessageImporter();
        }

        // Only the first element of messages is imported and the rest of the list is ignored; the
        // cast throws ClassCastException if that element is not an AbstractMessageResource.
        importer.doImport((AbstractMessageResource) Iterables.getFirst(messages), target, targetPart);
    }

}
