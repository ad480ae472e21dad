package com.talnoro.schema.roots;

import org.eclipse.jface.viewers.ISelectionProvider;

import javax.swing.JComponent;

/** Builds the extra tabs of a schema's view, by type ({@link TabFactoryConstants}). */
public interface TabFactory {

	/** @return the tab, or null for a type that the factory does not build */
	JComponent create(String tabType);

	<T> T create(String tabType, Class<T> clazz);

	/** @return what the tabs report their selection to */
	ISelectionProvider getSelectionProvider();
}
