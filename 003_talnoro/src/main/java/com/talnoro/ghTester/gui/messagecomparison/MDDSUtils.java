/*
 * Provides a template message field node. It wraps a new empty DefaultMessage as a field of the
 * native MESSAGE type, converts that field into a message field node tree, and applies the action
 * defaults to that node before returning it.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.type.NativeTypes;

public class MDDSUtils {
	
	/**
	 * Creates a message field node for an empty message with the action defaults applied.
	 */
	public static MessageFieldNode getDefaultMFN() {
		
		MessageField mf = new MessageField();
		mf.setValue(new DefaultMessage(), NativeTypes.MESSAGE.getType());
		MessageFieldNode mfn = MessageFieldConversionUtils.createMessageFieldNode(mf, true);
		MessageFieldNodes.ensureActionDefaults(mfn);
		
		return mfn;
	
	}

}
