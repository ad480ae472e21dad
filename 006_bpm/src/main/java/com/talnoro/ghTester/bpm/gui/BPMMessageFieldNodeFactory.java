/*
 * Builds the three root nodes the BPM message editors start from; each is typed as a message with
 * a null value, and the two body roots also have their field action defaults ensured before being
 * returned.
 */
package com.talnoro.ghTester.bpm.gui;

import com.talnoro.a3.a3utils.FilterMessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.type.NativeTypes;

/**
 * see BPMMessageNodeSettings
 */
public class BPMMessageFieldNodeFactory {

	/**
	 * @return The root node used for output messages.
	 */
	public static MessageFieldNode createOutputNode(){
		final MessageFieldNode filterBody = MessageFieldNodes.create();
		filterBody.setValue(null, NativeTypes.MESSAGE.getInstance());
		MessageFieldNodes.ensureActionDefaults(filterBody);
		return filterBody;
	}
	
	/**
	 * @return The root node used by subscribers only.
	 */
	public static MessageFieldNode createInputBodyNode(){
		final MessageFieldNode filterBody = SubscriberMessageFieldNodes.create();
		filterBody.setValue(null, NativeTypes.MESSAGE.getInstance());
		
		// Assign action defaults
		MessageFieldNodes.ensureActionDefaults(filterBody);
		
		return filterBody;
	}
	
	public static MessageFieldNode createInputHeaderNode(){
		// Unlike the body roots, the header root is a filter node built directly with its type,
		// and no action defaults are ensured for it.
		return new FilterMessageFieldNode(null, NativeTypes.MESSAGE.getInstance());
	}
}
