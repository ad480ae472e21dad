/*
 * Template for message importers: doImport runs the subclass's handleImport, copies the source
 * message's tags into the target resource, and then calls the target's onPostImport hook.
 * Subclasses supply only the content step. The tag copy and the hook always follow it in this
 * order, and neither runs if handleImport throws.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.throwable.GHException;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

public abstract class AbstractMessageImporter implements MessageImporter {

    @Override
    public final void doImport(final AbstractMessageResource message, final ImportTarget target, final ImportPart destinationPart) throws UnsupportedFlavorException, IOException, GHException {
        // Any exception here leaves the call before the tag copy and the post-import hook.
        handleImport(message, target, destinationPart);
        importTags(message, target);
        // Runs last, so the hook sees both the imported content and the copied tags.
        target.onPostImport();
    }

    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------

    private void importTags(final AbstractMessageResource message, final ImportTarget target) {
        // Reached through the target's editable resource, so that resource must not be null at
        // this point.
        TagDataStore targetStore = target.getResource().getTagDataStore();
        TagDataStore sourceStore = message.getTagDataStore();
        
        // The mutable tag data is copied first. The plain tag names are added to the same target
        // store just below.
        TagDataStores.copyMutableTags(sourceStore, targetStore, false);
        
        String[] tags = message.getTags(true);
        // The message's tag names are added as a list, after the mutable tag data has been copied.
        TagDataStores.addTags(targetStore, Arrays.asList(tags), null, "");
    }

    // ------------------------------------------------------------------------
    // Abstract Methods
    // ------------------------------------------------------------------------

    protected abstract void handleImport(AbstractMessageResource message, ImportTarget target, ImportPart destinationPart) throws GHException;

}
