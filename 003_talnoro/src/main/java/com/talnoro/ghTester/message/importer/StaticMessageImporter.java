/*
 * Static importer: copies the source message into the target's message action once, within the
 * target resource's project, then deactivates both the header and the body proxies of the target.
 */
package com.talnoro.ghTester.message.importer;

import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.MessageTransferUtils;
import com.talnoro.message.importer.ImportPart;
import com.talnoro.utils.throwable.GHException;

public class StaticMessageImporter extends AbstractMessageImporter {
    @Override
    protected void handleImport(AbstractMessageResource resource, ImportTarget importTarget, ImportPart importPart) throws GHException {
        // The target's resource must be a MessageActionDefinition, or this cast throws
        // ClassCastException before any proxy is touched.
        MessageTransferUtils.transferGHMessage(resource, (MessageActionDefinition) importTarget.getResource(), importTarget.getResource().getProject());
        importTarget.getHeaderProxy().setActive(false);
        importTarget.getBodyProxy().setActive(false);
    }
}
