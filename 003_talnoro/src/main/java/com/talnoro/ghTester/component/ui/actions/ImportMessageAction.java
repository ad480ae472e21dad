/*
 * Imports a message from XML. An input stream from the base class is loaded into a SimpleXMLConfig
 * and restored into a new message resource with the default deserialisation context. The
 * transferrable's doImport then receives that resource. While this runs, the editor preference for
 * applying changes automatically is switched off. A finally block turns it back on even if
 * loading, restoring or importing throws.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.workspace.preferences.TestEditorPreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.io.InputStream;

public class ImportMessageAction extends AbstractTransferMessageAction {
    private static final long serialVersionUID = 1L;

    public ImportMessageAction( String sourceResourceId) {
        this(null, sourceResourceId);
    }

    public ImportMessageAction( ActionEditor<?> ae, String sourceResourceId) {
        super(GHMessages.ImportMessageAction_Import,
              GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Import16.gif"), ae, //$NON-NLS-1$
              sourceResourceId);
    }

    @Override
    void executeAction() throws GHException, IOException {
        // The earlier value is captured, so the preference is touched only when it was on. If it
        // was off, it is neither changed nor switched on afterwards.
        boolean previousPref = TestEditorPreferencesAccessor.isApplyChangesAutomatically();
        try {
            if (previousPref) {
                TestEditorPreferencesAccessor.applyChangesAutomatically(false);
            }

            InputStream is = getInputStream();
            // A null stream skips the import, but the preference is still restored in finally.
            if (is != null) {
                SimpleXMLConfig config = new SimpleXMLConfig();
                config.load(is);
                AbstractMessageResource source = new GHMessageResource(getProject());
                source.restoreState(config, ResourceDeserialisationContext.createDefaultContext());
                getTransferrable().doImport(source);
            }
        } finally {
            if (previousPref) {
                TestEditorPreferencesAccessor.applyChangesAutomatically(true);
            }
        }
    }
}
