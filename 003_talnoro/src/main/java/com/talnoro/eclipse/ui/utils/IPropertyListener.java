package com.talnoro.eclipse.ui.utils;

/** Told when a property of a part, such as its dirty state, changes. */
public interface IPropertyListener {

	int PROP_DIRTY = 0x101;

	void propertyChanged(Object source, int propId);
}
