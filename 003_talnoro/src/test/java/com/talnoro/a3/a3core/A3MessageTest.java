package com.talnoro.a3.a3core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.config.SimpleXMLConfig;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** A message built, saved, read back (the copy that recording and results keep) and compared field by field. */
class A3MessageTest {

	private static A3Message build() {
		final A3Message message = new A3Message();
		message.setName("order");
		message.getHeader().add(new DefaultMessageField("Source", "queue://orders"));
		message.getBody().add(new MessageField("id", 42));
		message.getBody().add(new MessageField("payload", new byte[] { 1, 2, 3 }));
		message.getBody().add(new MessageField("note", null, "xs:string"));
		final Message lines = message.getBody().addChildMessage("lines", null);
		lines.addChildMessage("line", null).add(new MessageField("sku", "A-1\ttab <&>"));
		message.addProperty("ValidationListener", "kept only in memory");
		return message;
	}

	@Test
	void savedMessageReadsBackEqualFieldByField() throws Exception {
		final A3Message original = build();
		final SimpleXMLConfig config = (SimpleXMLConfig) original.saveState(new SimpleXMLConfig(), false);

		final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(config.saveToBytes(false)));
		final A3Message copy = A3MessageContentHandler.of(document.getDocumentElement());

		assertEquals(original, copy);
		assertEquals(42, copy.getBody().get("id").getValue());
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) copy.getBody().get(1).getValue());
		assertNull(copy.getBody().getChildString("note"));
		assertEquals("A-1\ttab <&>", copy.getBody().getChildMessage("lines").getChildMessage("line").getChildString("sku"));
		assertNull(copy.getProperty("ValidationListener"), "properties are saved only when asked");

		copy.getBody().getChildMessage("lines").getChildMessage("line").get(0).setValue("B-2");
		assertNotEquals(original, copy);
	}

	@Test
	void messageInsideAnotherElementIsReadWhenTheEnclosingHandlerMeetsIt() throws Exception {
		final A3Message original = build();
		final SimpleXMLConfig event = new SimpleXMLConfig("event");
		event.addChild(original.saveState(event.createNew(), true));
		event.addChild(event.createNew("after"));

		final A3Message[] read = new A3Message[1];
		final StringBuilder outerSaw = new StringBuilder();
		final DelegatingContentHandler delegate = new DelegatingContentHandler();
		delegate.push(new DefaultHandler() {
			@Override
			public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
				outerSaw.append('<').append(qName);
				if (A3Message.ELEMENT.equals(qName)) {
					delegate.push(new A3MessageContentHandler(delegate) {
						@Override
						protected void visitMessage(final A3Message message) {
							read[0] = message;
						}
					});
				}
			}

			@Override
			public void endElement(final String uri, final String localName, final String qName) {
				outerSaw.append("</").append(qName);
			}
		});
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(event.saveToBytes(false)), delegate);

		assertEquals("<event<a3Message</a3Message<after</after</event", outerSaw.toString());
		assertEquals(original.getHeader(), read[0].getHeader());
		assertEquals(original.getBody(), read[0].getBody());
		assertEquals("kept only in memory", read[0].getProperty("ValidationListener"));
	}
}
