/*
 * Packages a set of application items for Swing data transfer under one custom flavor. create
 * takes a snapshot, for each item, of its editable resource from the model, keyed by item ID, so
 * later changes to the model are not looked up again. getTransferData returns a small view object
 * that hands out a copy of the root set and looks up the captured resources by ID.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ApplicationModelTransferable implements Transferable {

	/**
	 * The DataFlavor(Class, String) constructor gives the MIME type
	 * application/x-java-serialized-object with ApplicationModelTransferData as the representation
	 * class, and "ApplicationItems" as the display name.
	 */
	public static final DataFlavor APPLICATION_ITEMS_FLAVOR = new DataFlavor(ApplicationModelTransferData.class, "ApplicationItems");

	private final Map<String, EditableResource> resources;
	private final Set<IApplicationItem> roots;

	public interface ApplicationModelTransferData {
		Set<IApplicationItem> getRootsItems();
		EditableResource getEditableResource( String itemId );
	}

	private ApplicationModelTransferable( Set<IApplicationItem> roots, Map<String, EditableResource> resources ) {
		this.roots = roots;
		this.resources = resources;
	}

	/**
	 * Create a new transferable encompassing the contents of a model.
	 * @param items The items to be transferred in this transferable
	 * @param model The model to pull resources from.
	 * @return The new transferable, will never return null.
	 */
	public static ApplicationModelTransferable create( Iterable<IApplicationItem> items, IApplicationModel model ) {
		Set<IApplicationItem> roots = new HashSet<IApplicationItem>();
		Map<String, EditableResource> resources = new HashMap<String, EditableResource>();

		for (IApplicationItem item : items) {
			// Items with the same ID keep only the last resource put, and roots, being a HashSet,
			// merges items that are equal; an empty iterable gives a transferable with no roots
			// and no resources.
			resources.put(item.getID(), model.getEditableResource(item.getID()));
		    roots.add(item);
		}

		return new ApplicationModelTransferable( roots, resources );
	}


	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { APPLICATION_ITEMS_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {

		return APPLICATION_ITEMS_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {

		// Compared by identity, so only the APPLICATION_ITEMS_FLAVOR instance itself is accepted;
		// any other flavor throws.
		if ( flavor != APPLICATION_ITEMS_FLAVOR) {
			throw new UnsupportedFlavorException(flavor);
		}

		// Each call returns a new view object, but all of them read the same captured roots and
		// resources through the outer instance.
		return new ApplicationModelTransferData() {

			@Override
			public Set<IApplicationItem> getRootsItems() {
				// Return a defensive copy.
				return new HashSet<IApplicationItem>(ApplicationModelTransferable.this.roots);
			}

			@Override
			public EditableResource getEditableResource( String itemId ) {
				// Returns null for an ID that was not among the transferred items.
				return ApplicationModelTransferable.this.resources.get(itemId);
			}
		};
	}

}
