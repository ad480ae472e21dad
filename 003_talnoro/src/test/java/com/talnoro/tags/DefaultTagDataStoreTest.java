/*
 * Fills a DefaultTagDataStore with a text tag and a list tag, writes it out through TextNode as a
 * XOM document, converts that to a DOM document, and reads the root element back into a new store.
 * The copy constructor is then checked to carry a value over as well.
 */
package com.talnoro.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.runtime.logging.TextNode;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import nu.xom.Document;
import nu.xom.converters.DOMConverter;

import org.junit.jupiter.api.Test;

class DefaultTagDataStoreTest {

	/** The tag values a result saved (TextNode writes them) come back as a store, lists included. */
	@Test
	void readsTheTagValuesThatAResultSaved() throws Exception {
		final DefaultTagDataStore saved = new DefaultTagDataStore();
		saved.newValue("order", null, "A-17");
		saved.newValue("lines", null, Arrays.asList("1", "2"));
		// DOMConverter builds the W3C DOM copy with the DOM implementation of a default
		// DocumentBuilder; the store constructor below reads from its root element.
		final org.w3c.dom.Document dom = DOMConverter.convert(new Document(new TextNode(saved, saved.getNames())),
				DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation());

		final DefaultTagDataStore read = new DefaultTagDataStore(dom.getDocumentElement());
		assertEquals("A-17", read.getValue("order"));
		// The list comes back as a list equal to the saved one, not as joined text.
		assertEquals(Arrays.asList("1", "2"), read.getValue("lines"));
		assertEquals("A-17", new DefaultTagDataStore(read).getValue("order"));
	}
}
