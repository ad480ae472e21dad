/*
 * Store action that copies a field's value into a tag; it reports action type 0 and its display
 * name, and clones itself through copyTo.
 */
package com.talnoro.fieldactions.store.copy;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;

/** Copies the field's value into a tag. */
public class CopyStoreAction extends StoreAction {

	public static final String NAME = "Store"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 0;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new CopyStoreAction());
	}
}
