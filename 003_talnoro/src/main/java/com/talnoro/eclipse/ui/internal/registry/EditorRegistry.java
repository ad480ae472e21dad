package com.talnoro.eclipse.ui.internal.registry;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.lang.Provider;

/** Makes the editors that the pages open: the program sets the provider as it starts. */
public class EditorRegistry {

	public static volatile Provider<IEditorPart> provider;

	/** @return a new editor from the provider */
	public static IEditorPart createEditor() {
		if (provider == null) {
			throw new IllegalStateException("No editor provider is set"); //$NON-NLS-1$
		}
		return provider.get();
	}
}
