/*
 * Declares the factory call that builds the Swing editor for a field action, handing it the tag
 * store, tag frames, history source, binary loader, editing context and base directory.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/** Makes the editor of a kind of field action. */
public interface FieldActionComponentFactory {

	FieldActionComponent newInstance(MRUHistorySource historySource, FieldAction action, TagDataStore tds, TagFrameProvider tagFrameProvider,
			BinaryLoader binaryLoader, FieldActionEditingContext editingContext, TaggedFilePathUtils.BaseDirectory baseDir);
}
