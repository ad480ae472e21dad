/*
 * Carries a set of action definitions through Swing data transfer, along with a tag data store
 * configuration, a source resource ID and a creation flag, each under its own flavor. At
 * construction the definitions are wrapped together with the creation flag in
 * SerialisedActionDefinitions, which ActionDefinitionImportSupport later reads back through
 * ACTION_DEFINITION_FLAVOR. As a template, create wraps a single ActionDefinition in a new
 * transferable with no configuration, no source ID and creation set to true.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TransferableTemplate;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ActionDefinitionTransferable implements Transferable, TransferableTemplate {

    /**
     * Its representation class is SerialisedActionDefinitions, the type stored in m_actionDefs.
     */
    public static final DataFlavor ACTION_DEFINITION_FLAVOR = new DataFlavor(SerialisedActionDefinitions.class, "Action Definitions");
    public final static DataFlavor CREATION_FLAVOR = new DataFlavor(boolean.class, "Creation");
    /**
     * Private, so other classes can reach this flavor only through getTransferDataFlavors.
     */
    private final static DataFlavor SOURCE_RESOURCE_ID_FLAVOR = new DataFlavor(String.class, "source ID");
    public static final DataFlavor TAG_DATA_STORE_FLAVOR = new DataFlavor(Config.class, "TagDataStore");

    private final SerialisedActionDefinitionsProvider m_actionDefs;
    private final Config m_tagDataStoreConfig;
    private final String m_sourceResourceID;
    private final boolean m_creation;

    public ActionDefinitionTransferable(ActionDefinition[] resources, Config tdsConfig, String sourceResourceID) {
        // Creation defaults to true.
        this(resources, tdsConfig, sourceResourceID, true);
    }

    public ActionDefinitionTransferable(ActionDefinition[] resources, Config tdsConfig, String sourceResourceID, boolean creation) {
        // The creation flag is kept both inside the serialised definitions and on its own for
        // CREATION_FLAVOR.
        m_actionDefs = new SerialisedActionDefinitions(resources, creation);
        m_tagDataStoreConfig = tdsConfig;
        m_sourceResourceID = sourceResourceID;
        m_creation = creation;
    }

    @Override
    public Transferable create(Object data) {
        if (data instanceof ActionDefinition) {
            ActionDefinition ad = (ActionDefinition) data;
            ActionDefinition[] ads = new ActionDefinition[] {ad};
            // Builds a one-element array so a single definition travels like any other set.
            return new ActionDefinitionTransferable(ads, null, null);
        }
        return null;
    }

    @Override
    public boolean canCreate(Object data) {
        return data instanceof ActionDefinition;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // DataFlavor.equals compares MIME type and representation class, so each branch matches
        // exactly one of the four constants.
        if (ACTION_DEFINITION_FLAVOR.equals(flavor)) {
            return m_actionDefs;
        } else if (TAG_DATA_STORE_FLAVOR.equals(flavor)) {
            return m_tagDataStoreConfig;
        } else if (CREATION_FLAVOR.equals(flavor)) {
            // Autoboxed to Boolean.
            return m_creation;
        } else if (SOURCE_RESOURCE_ID_FLAVOR.equals(flavor)){
            return m_sourceResourceID;
        }
        return null;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // Lists the same four flavors that isDataFlavorSupported accepts.
        return new DataFlavor[] {ACTION_DEFINITION_FLAVOR, CREATION_FLAVOR, TAG_DATA_STORE_FLAVOR, SOURCE_RESOURCE_ID_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (!flavor.equals(ACTION_DEFINITION_FLAVOR)
         && !flavor.equals(CREATION_FLAVOR)
         && !flavor.equals(TAG_DATA_STORE_FLAVOR)
         && !flavor.equals(SOURCE_RESOURCE_ID_FLAVOR)) {
            return false;
        }
        return true;
    }
}
