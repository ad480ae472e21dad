/*
 * Carries one state transition across a Swing data transfer together with two saved Config
 * objects, the tag data store state and the behaviour state. Each travels under its own
 * DataFlavor. The tag store flavor is the one ActionDefinitionTransferable defines, so
 * StateTransitionTransferHandler reads it with that same constant.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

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

class StateTransitionTransferable implements Transferable {
	public static final DataFlavor STATE_TRANSITION_FLAVOR;
	public static final DataFlavor BEHAVIOUR_FLAVOR;
	/**
	 * Unmodifiable set of the three flavors, used both for listing and for membership checks. The
	 * array from getTransferDataFlavors follows HashSet order.
	 */
	private static final Set<DataFlavor> SUPPORTED_FLAVORS;

	private final EventHandler transition;
	private final Config behaviourConfig;
	private final Config tagDataStore;

	static {
		STATE_TRANSITION_FLAVOR = new DataFlavor(EventHandler.class, "EventHandler"); //$NON-NLS-1$
		BEHAVIOUR_FLAVOR = new DataFlavor(Behaviour.class, "behavior"); //$NON-NLS-1$

		Set<DataFlavor> temp = new HashSet<DataFlavor>();
		temp.add(STATE_TRANSITION_FLAVOR);
		temp.add(BEHAVIOUR_FLAVOR);
		temp.add(ActionDefinitionTransferable.TAG_DATA_STORE_FLAVOR);

		SUPPORTED_FLAVORS = Collections.unmodifiableSet(temp);
	}

	/**
	 * The tag store config comes before the behaviour config. Either may be null and is then
	 * handed out as null.
	 */
	public StateTransitionTransferable(EventHandler transition, Config tagDataStoreConfig, Config behaviourConfig) {
		this.transition = transition;
		this.tagDataStore = tagDataStoreConfig;
		this.behaviourConfig = behaviourConfig;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return SUPPORTED_FLAVORS.toArray(new DataFlavor[SUPPORTED_FLAVORS.size()]);
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return SUPPORTED_FLAVORS.contains(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (STATE_TRANSITION_FLAVOR.equals(flavor)) {
			return transition;
		} else if (BEHAVIOUR_FLAVOR.equals(flavor)) {
			return behaviourConfig;
		} else if (ActionDefinitionTransferable.TAG_DATA_STORE_FLAVOR.equals(flavor)) {
			return tagDataStore;
		}
		// Any flavor other than the three yields UnsupportedFlavorException.
		throw new UnsupportedFlavorException(flavor);
	}
}
