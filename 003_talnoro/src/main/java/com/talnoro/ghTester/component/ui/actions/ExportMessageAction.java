/*
 * Exports the transferrable's message definition as XML. The definition is wrapped in a new
 * message resource for the current project, and that resource saves its state into a
 * SimpleXMLConfig, which is written to the output stream from the base class.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.io.OutputStream;

public class ExportMessageAction extends AbstractTransferMessageAction {
    private static final long serialVersionUID = 1L;

    public ExportMessageAction( String partResourceId) {
        this(null, partResourceId);
    }

    public ExportMessageAction( ActionEditor<?> ae, String partResourceId) {
        super(GHMessages.ExportMessageAction_Export,
              GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Export16.gif"), ae, //$NON-NLS-1$
              partResourceId);
    }

    @Override
    void executeAction() throws GHException, IOException {
        OutputStream os = getOutputStream();
        // A null stream skips the export, so nothing is built or written.
        if (os != null) {
        	AbstractMessageResource messageResource = new GHMessageResource(getProject());
            messageResource.setMessageProperties(getTransferrable().getMessageDefinition());
            SimpleXMLConfig config = new SimpleXMLConfig();
            // Saving fills the config from the resource, so the config must be written to the
            // stream only after this call.
            messageResource.saveState(config);
            config.saveToStream(os);
        }
    }

}
