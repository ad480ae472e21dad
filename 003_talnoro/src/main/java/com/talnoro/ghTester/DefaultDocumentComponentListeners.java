/*
 * Keeps a registry of document component listeners in a copy-on-write list, so listeners can be
 * added or removed while other code iterates the list from getListeners.
 */
package com.talnoro.ghTester;

import com.talnoro.eclipse.ui.DocumentComponentListeners;
import com.jidesoft.document.DocumentComponentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDocumentComponentListeners implements DocumentComponentListeners {
    /**
     * Duplicates are kept, and remove drops only the first equal entry.
     */
    private final List<DocumentComponentListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(DocumentComponentListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DocumentComponentListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the field itself, so changes made through it change the registry.
     */
    public List<DocumentComponentListener> getListeners() {
        return listeners;
    }

}
