/*
 * Pairs a part with its ID and tab name for part listeners; the page makes a new reference for
 * each event it sends.
 */
package com.talnoro.eclipse.ui.internal;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;

/** A part of a page as its listeners see it. */
class PartReference implements IWorkbenchPartReference {

	private final String m_id;
	private final IWorkbenchPart m_part;
	private final String m_name;

	PartReference(final String id, final IWorkbenchPart part, final String name) {
		m_id = id;
		m_part = part;
		m_name = name;
	}

	@Override
	public String getId() {
		return m_id;
	}

	@Override
	public String getPartName() {
		// An editor's name is read from its input on every call, so it follows the input; a view
		// keeps the name it was made with.
		return m_part instanceof IEditorPart ? ((IEditorPart) m_part).getEditorInput().getName() : m_name;
	}

	@Override
	public IWorkbenchPart getPart() {
		return m_part;
	}
}
