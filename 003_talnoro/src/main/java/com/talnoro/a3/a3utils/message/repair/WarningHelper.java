package com.talnoro.a3.a3utils.message.repair;

import java.util.ArrayList;
import java.util.Collection;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Builds the warnings that repairs give.
 */
public final class WarningHelper {

	private WarningHelper() {
	}

	/**
	 * @param warnings the warnings so far, or null for none
	 * @return the warnings, with one saying that the node's expected value holds tags, so the
	 *         repair could not change it
	 */
	public static Collection<String> addTagPresentWarning(final MessageFieldNode node, final Collection<String> warnings) {
		final Collection<String> ret = warnings == null ? new ArrayList<>() : warnings;
		ret.add("The expected value of the field " + node.getName() + " holds tags, so it was not changed.");
		return ret;
	}
}
