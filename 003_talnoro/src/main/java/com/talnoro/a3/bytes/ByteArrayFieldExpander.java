package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.type.NativeTypes;

import java.nio.charset.StandardCharsets;

/**
 * Shows the content of a byte array field as text: the field gets one child, a message named
 * {@link #BYTES}, whose one child {@link #TEXT} holds the bytes read as UTF-8. Collapsing writes
 * that text back as the field's bytes.
 */
public class ByteArrayFieldExpander extends AbstractFieldExpander {

	public static final String BYTES = "bytes";
	public static final String TEXT = "text";

	public ByteArrayFieldExpander(final FieldExpanderProperties properties) {
		super(properties);
	}

	@Override
	protected void doExpandField(final MessageFieldNode node, final ExpandSettings settings) throws Exception {
		final Object value = node.getValue();
		final String text;
		if (value instanceof byte[]) {
			text = new String((byte[]) value, StandardCharsets.UTF_8);
		} else {
			text = value == null ? "" : String.valueOf(value);
		}
		final MessageFieldNode bytes = MessageFieldNodes.create(BYTES, NativeTypes.MESSAGE.getInstance());
		bytes.addChild(MessageFieldNodes.create(TEXT, text, NativeTypes.STRING.getInstance()));
		node.addChild(bytes);
	}

	@Override
	protected Result collapse(final MessageFieldNode node, final CollapseSettings settings) throws Exception {
		if (node.getChildCount() == 0 || node.getChild(0).getChildCount() == 0) {
			return fail();
		}
		final MessageFieldNode text = node.getChild(0).getChild(0);
		final String content = text.getExpression(settings.isGetValue());
		return success(content == null ? "" : content);
	}
}
