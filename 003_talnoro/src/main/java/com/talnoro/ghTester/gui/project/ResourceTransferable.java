/*
 * Holds one shared DataFlavor for transferring SerialisedMessageResource objects, labelled with a
 * localised display name.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.gui.SerialisedMessageResource;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.datatransfer.DataFlavor;

public class ResourceTransferable {

	public final static DataFlavor s_msgFlavor = new DataFlavor(
			SerialisedMessageResource.class,
			GHMessages.ResourceTransferable_ghMessage);

}
