package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Objects;

import java.util.List;

/**
 * The MessagePruner has the capability of pruning a message path down to the
 * node defined by a supplied path.
 * <p>
 * When given a path and a message it will prune all fields that are not either one of
 * the path's fields or preceding one of the path's fields.
 */
class MessagePruner {

	/**
	 * Takes a full message and a path to field in the message; this
	 * will prune the message down to the node defined by the path if it can.
	 * <p>
	 * 
	 * @param message - 
	 * 		The full message to prune
	 * @param path - 
	 * 		The path to the node that is to remain not pruned on the message
	 */
	static void prune(A3Message message, List<IPathSegment> path) {
		// If the path has no elements or is header focused then no pruning needed
		if (path == null || path.size() <= 0) {
			return;
		}
		
		// A path rooted at the header leaves the whole message untouched; only the body is ever
		// pruned.
		if (PathRoots.HEADER.isStartOf(path)) {
			return;
		}
		
		// The first segment names the root, so body pruning starts at the second segment. For
		// example, a path of [body, a, b] prunes the body with [a, b].
		prune(message.getBody(), GeneralUtils.subList(path, 1));
	}
	
	/**
	 * Carry out the pruning of a single message field
	 *  
	 * @param message - 
	 * 		the top level message used to carry out the prune
	 * @param path - 
	 * 		the path used to point to the node the prune is to conclude on and 
	 * 		denote which nodes of the message to prune out
	 */
	private static void prune(Message message, List<IPathSegment> path) {
		// If the path is now empty we have now reached the node we were 
		// looking for and can therefore exit the pruning operation
		if (path.isEmpty()) {
			// The target node is reached, and its whole subtree is kept.
			return;
		}
		
		// Get the segment we are looking for the match for in the current message field
		final IPathSegment token = path.get(0);
		
		// Look through all the fields on the current message field
		for (int i = 0; i < message.size(); i++) {
			final String name = message.get(i).getName();
			// A field is kept where the name equals the name of the segment
			// we are looking for, is empty or is a raw number
			if (Objects.equal(name, token.name()) || name == null || name.length() == 0 || Character.isDigit(name.charAt(0))) {
				// The kept field is pruned further along the path
				prune(message.get(i), path);
			}else{
				// The non matching field is removed as it is not needed to reach the final node
				message.remove(i);
				// Removing field i shifts the later fields down by one. Stepping back re-examines
				// index i, so no field is skipped.
				i--;
			}
		}
	}
	
	/**
	 * Prune an individual message field accounting for the field value
	 * type and the path in question
	 * 
	 * @param messageField 
	 * 		The message field to be pruned
	 * @param path 
	 * 		The path to the node that is being pruned to
	 */
	private static void prune(MessageField messageField, List<IPathSegment> path) {
		Object value = messageField.getValue();
		// Only message values are descended into, one segment further. Leaf values stay as they
		// are, even if path segments remain.
		if (value instanceof Message) {
			prune((Message) value, GeneralUtils.subList(path, 1));
		}
	}
}
