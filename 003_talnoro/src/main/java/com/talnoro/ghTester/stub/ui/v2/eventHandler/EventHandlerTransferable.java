/*
 * Packages one event handler together with two Config objects for AWT data transfer, offering a
 * separate flavor for each. Flavor lookups consult one shared read-only set, and each flavor maps
 * to exactly one stored reference.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler;

import com.talnoro.config.Config;
import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.component.ui.transfer.ActionDefinitionTransferable;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class EventHandlerTransferable implements Transferable {
    public static final DataFlavor STATE_TRANSITION_FLAVOR = new DataFlavor( EventHandler.class, "StateTransition");           //$NON-NLS-1$
    public static final DataFlavor BEHAVIOUR_FLAVOR = new DataFlavor(Behaviour.class, "behavior");  //$NON-NLS-1$

    /**
     * The static block fills this set once; both the flavor list and the support check read it, so
     * any flavor added here also needs a matching branch in getTransferData.
     */
    private static final Set<DataFlavor> SUPPORTED_FLAVORS;

    static {
        Set<DataFlavor> temp = new HashSet<DataFlavor>();
        temp.add(STATE_TRANSITION_FLAVOR);
        temp.add(BEHAVIOUR_FLAVOR);
        temp.add(ActionDefinitionTransferable.TAG_DATA_STORE_FLAVOR);
        SUPPORTED_FLAVORS = Collections.unmodifiableSet(temp);
    }

    private final EventHandler transition;
    private final Config behaviourConfig;
    private final Config tagDataStore;

    /**
     * The tag data store config comes before the behaviour config here, which is the reverse of
     * the field order, so swapped arguments would serve each one under the other's flavor.
     */
    public EventHandlerTransferable(EventHandler transition, Config tagDataStoreConfig, Config behaviourConfig) {
        this.transition = transition;
        this.tagDataStore = tagDataStoreConfig;
        this.behaviourConfig = behaviourConfig;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // The array size matches the three set entries, so toArray fills it in place; HashSet
        // order is unspecified, so the array does not rank the flavors by preference.
        return SUPPORTED_FLAVORS.toArray(new DataFlavor[3]);
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return SUPPORTED_FLAVORS.contains(flavor);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Returns the references that were passed to the constructor.
        if (STATE_TRANSITION_FLAVOR.equals(flavor)) {
            return this.transition;
        } else if (BEHAVIOUR_FLAVOR.equals(flavor)) {
            return this.behaviourConfig;
        } else if (ActionDefinitionTransferable.TAG_DATA_STORE_FLAVOR.equals(flavor)) {
            return this.tagDataStore;
        } else {
            // Any flavor not in the supported set ends up here.
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
