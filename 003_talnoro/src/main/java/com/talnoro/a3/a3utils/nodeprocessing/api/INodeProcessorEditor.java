package com.talnoro.a3.a3utils.nodeprocessing.api;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Edits the configuration of a node processor; each part of the editor is shown as a tab.
 */
public interface INodeProcessorEditor {

	void setConfiguration(INodeProcessorConfiguration configuration);

	/** @return the configuration as the user edited it */
	INodeProcessorConfiguration getConfiguration();

	/** Tells the listener, or nobody for null, each time the user changes the configuration. */
	void setChangeListener(ChangeListener listener);

	int getComponentParts();

	JComponent getComponentPart(int index);

	String getComponentPartName(int index);
}
