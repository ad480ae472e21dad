package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.FieldActionProcessingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Names the nodes of XML messages by namespace rather than prefix: "{urn:shop}order". */
public final class QNameUtils {

	private static final ContextAwareNameProvider NAMES = new ContextAwareNameProvider();

	/** Names the nodes of XML messages by namespace, as {@link #getQName(MessageFieldNode)} does. */
	public static final NameProvider QNAME_PROVIDER = NAMES;

	private QNameUtils() {
	}

	/** @return the node's qualified name; its own name when it has no declared prefix */
	public static String getQName(final MessageFieldNode node) {
		String qname = QNameCache.get(node);
		if (qname == null) {
			qname = NAMES.getName(node);
			QNameCache.put(node, qname);
		}
		return qname;
	}

	/** @return what names the nodes of XML messages by namespace in that processing */
	public static NameProvider getQNameProvider(final FieldActionProcessingContext context) {
		return new ContextAwareNameProvider(context);
	}

	/**
	 * @param segments a path below the node, whose names are qualified names or plain names
	 * @return the nodes at the end of the path; all of them where a segment is not unique
	 */
	public static Collection<MessageFieldNode> get(final MessageFieldNode node, final List<IPathSegment> segments) {
		List<MessageFieldNode> current = Collections.singletonList(node);
		for (final IPathSegment segment : segments) {
			final List<MessageFieldNode> next = new ArrayList<MessageFieldNode>();
			for (final MessageFieldNode parent : current) {
				int occurrence = 0;
				for (final MessageFieldNode child : parent.getChildrenRO()) {
					if (segment.name().equals(getQName(child)) || segment.name().equals(child.getName())) {
						if (!segment.isUnique() || occurrence == segment.occurrence()) {
							next.add(child);
						}
						occurrence++;
					}
				}
			}
			current = next;
		}
		return current;
	}
}
