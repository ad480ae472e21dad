package com.talnoro.eclipse.ui;

import com.jidesoft.document.DocumentComponentListener;

/** The listeners of the editors' document components. */
public interface DocumentComponentListeners {

	void addListener(DocumentComponentListener listener);

	void removeListener(DocumentComponentListener listener);
}
