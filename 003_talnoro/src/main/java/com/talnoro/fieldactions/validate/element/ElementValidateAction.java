package com.talnoro.fieldactions.validate.element;

import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.type.NativeTypes;

/**
 * Checks the fields of a received element like a message validation, and that each qualified name
 * among its fields has a prefix declared in scope.
 */
public class ElementValidateAction extends MessageValidateAction {

	public static final String NAME = "Element Validation"; //$NON-NLS-1$

	private static final String XMLNS = "xmlns"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 100;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	/**
	 * @return for a field whose value is a qualified name, whether its prefix is declared on the
	 *         field or an ancestor; null where the value has no prefix
	 */
	public static Boolean isQNameMatching(final MessageFieldNode node) {
		final Object value = node.getValue() != null ? node.getValue() : node.getExpression();
		final String text = value == null ? "" : value.toString(); //$NON-NLS-1$
		final int colon = text.indexOf(':');
		if (colon <= 0) {
			return null;
		}
		final String declaration = XMLNS + ":" + text.substring(0, colon); //$NON-NLS-1$
		for (MessageFieldNode n = node; n != null; n = n.getParent()) {
			for (int i = 0; i < n.getChildCount(); i++) {
				if (declaration.equals(n.getChild(i).getName())) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	@Override
	protected void check(final MessageFieldNode expected, final MessageFieldNode received, final List<String> problems) {
		super.check(expected, received, problems);
		for (final MessageFieldNode child : received.getChildren()) {
			if (NativeTypes.QNAME.getInstance().equals(child.getType()) && Boolean.FALSE.equals(isQNameMatching(child))) {
				problems.add("The prefix of [" + child.getName() + "] is not declared"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new ElementValidateAction());
	}
}
