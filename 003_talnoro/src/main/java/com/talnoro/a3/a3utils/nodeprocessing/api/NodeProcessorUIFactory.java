package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * Creates the editors of the configurations of a node processor. A3 plug-ins contribute factories
 * under the ID of the processor they edit.
 */
public interface NodeProcessorUIFactory {

	INodeProcessorEditor createEditor(TagDataStore tagDataStore, ObservableMap<String, Object> contextInfo);
}
