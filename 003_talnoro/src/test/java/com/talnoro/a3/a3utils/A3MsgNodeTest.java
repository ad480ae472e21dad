package com.talnoro.a3.a3utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.NativeTypes;

import org.junit.jupiter.api.Test;

/** A received message seen as an envelope of node trees, part by part, as the validation reads it. */
class A3MsgNodeTest {

	@Test
	void envelopePartsHoldTheMessageHeaderAndBody() {
		final A3Message message = new A3Message();
		message.setName("order");
		message.getHeader().add(new DefaultMessageField("Source", "queue://orders"));
		message.getBody().add(new MessageField("id", 42));
		final Message lines = message.getBody().addChildMessage("lines", null);
		lines.add(new MessageField("sku", "A-1"));

		final Envelope<MessageFieldNode> received = A3MsgNode.toSubscriber(message);
		final MessageFieldNode header = Parts.HEADER.of(received);
		final MessageFieldNode body = Parts.BODY.of(received);

		assertEquals("queue://orders", header.getChild(0).getValue());
		assertTrue(header.getChild(0).getPrimaryAction() != null, "a header field has its default action, as no schema gives it one");
		assertEquals("order", body.getName());
		assertEquals(42, body.getChild(0).getValue());
		assertTrue(body.getChild(1).isMessage());
		assertEquals("A-1", MessageFieldNodes.getNodeAtPath(body, new String[] { "lines", "sku" }).getExpression());
		assertFalse(body.getChild(1).getChild(0).isPublisher());
		assertTrue(A3MsgNode.toPublisher(message).getBody().isPublisher());

		assertSame(Parts.HEADER, Parts.valueOfWithDefault(Parts.HEADER.name()), "a stored part reads back");
		assertSame(Parts.BODY, Parts.valueOfWithDefault(null));

		final MessageField back = MessageFieldConversionUtils.createMessageField(body);
		assertEquals(message.getBody(), back.getValue(), "the body converts back to the message it came from");
	}

	@Test
	void messageToSendHasItsTagsReplaced() {
		final MessageFieldNode body = MessageFieldNodes.create("order", NativeTypes.MESSAGE.getInstance());
		body.addChild(MessageFieldNodes.create("id", "%%orderId%%-%%suffix%%", NativeTypes.STRING.getInstance()));
		final TagDataStore tags = new DefaultTagDataStore();
		tags.newValue("orderId", null, "7");

		final A3MsgNode<MessageFieldNode> nodes = new A3MsgNode<>(MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance()), body);
		final A3Message sent = nodes.toA3Message(tags, true);

		assertEquals("order", sent.getName());
		assertEquals("7-%%suffix%%", sent.getBody().get(0).getValue(), "a tag the store lacks is left as written");
		assertThrows(TagNotFoundException.class, () -> nodes.toA3Message(tags));
		assertEquals("%%orderId%%-%%suffix%%", nodes.getA3Message().getBody().get(0).getValue(), "nodes given have the message they make");
	}

	@Test
	void copyForReuseHasItsOwnTreesAndKeepsTransportAndFormatter() {
		// as the recording studio copies a recorded message before changing its header
		final A3MsgNode<MessageFieldNode> recorded = new A3MsgNode<>(MessageFieldNodes.create("header", NativeTypes.MESSAGE.getInstance()),
				MessageFieldNodes.create("body", NativeTypes.MESSAGE.getInstance()));
		recorded.getHeader().addChild(MessageFieldNodes.create("Source", "queue://orders", NativeTypes.STRING.getInstance()));
		recorded.setTransportID("jms");
		recorded.setFormatter("xml");

		final A3MsgNode<MessageFieldNode> copy = recorded.clone();
		copy.getHeader().getChild("Source").setExpression("queue://replay", NativeTypes.STRING.getInstance());

		assertEquals("jms", copy.getTransportID());
		assertEquals("xml", copy.getFormatter());
		assertEquals("queue://orders", recorded.getHeader().getChild("Source").getExpression());
		assertEquals("queue://replay", copy.getHeader().getChild(0).getExpression());
	}
}
