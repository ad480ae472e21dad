package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** How qualified names are shown. */
public final class QNameGuiUtils {

	private QNameGuiUtils() {
	}

	/** @return HTML of the name with its prefix struck through: "ns:local" shows "<s>ns:</s>local" */
	public static String htmlStrikeThroughPrefix(final String qname) {
		final int colon = qname == null ? -1 : qname.indexOf(':');
		if (colon < 0) {
			return qname;
		}
		return "<html><s>" + escape(qname.substring(0, colon + 1)) + "</s>" + escape(qname.substring(colon + 1)) + "</html>";
	}

	/** @return the tool tip of a node that a rule applies to: its qualified name and the rule's action */
	public static String getToolTipText(final MessageFieldNode node, final String actionName) {
		final String qname = QNameUtils.getQName(node);
		return actionName == null ? qname : qname + " (" + actionName + ")";
	}

	private static String escape(final String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
