/*
 * Action that is always enabled and, when invoked, shows the frame from a TagFrameProvider, with
 * an optional tooltip.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ShowTagDataStoreAction extends AbstractAction{
	private final TagFrameProvider tagFrameProvider;

	public ShowTagDataStoreAction(TagFrameProvider tagFrameProvider) {
		// A null tooltip leaves SHORT_DESCRIPTION unset.
		this(tagFrameProvider, null);
	}

	public ShowTagDataStoreAction(TagFrameProvider tagFrameProvider, String tooltip) {
		super(GHMessages.ShowTagDataStoreAction_tagDataStore, GeneralGUIUtils.getIcon("com/talnoro/tags/gui/images/tags.gif"));
		this.tagFrameProvider = tagFrameProvider;
		setEnabled(true);
		// SHORT_DESCRIPTION is the Swing key for the tooltip text.
		if(tooltip != null){
			putValue(SHORT_DESCRIPTION, tooltip);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e){
		// Every invocation passes true to showFrame.
		tagFrameProvider.showFrame(true);
	}
}
