/*
 * Provides two helpers: serializing DOM nodes to an indented XML string, and iterating over only
 * the Element nodes of a NodeList. The Element overload copies the element into a fresh document
 * and hands that document to the Document overload. ElementIterable creates a new ElementIterator
 * on each iterator() call, so it can be looped over more than once. Each iterator scans ahead to
 * the next Element, which keeps hasNext a simple check.
 */
package com.talnoro.ghTester.ant.vie;

import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML/DOM utility functions.
 *
 */
public class DomUtils {

    /**
     * One factory is shared by every call; a new DocumentBuilder is made from it on each
     * toXML(Element) call.
     */
    private static final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
            .newInstance();

    public static String toXML(Document doc) throws TransformerException {
        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = transfac.newTransformer();
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);
        trans.transform(source, result);
        return sw.toString();
    }

    public static String toXML(Element element) throws TransformerException,
            ParserConfigurationException {

        DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();

        Document doc = documentBuilder.newDocument();
        // A node owned by another document cannot be appended directly, so importNode with
        // deep=true copies the element and all its descendants. The original element stays
        // unchanged in its own document.
        doc.appendChild(doc.importNode(element, true));

        return toXML(doc);
    }

    /**
     * Returns an iterable which iterates over any {@link org.w3c.dom.Element} nodes in an XML
     * {@link NodeList}.
     *
     */
    public static class ElementIterable implements Iterable<Element> {

        private final NodeList nodeList;

        public ElementIterable(NodeList nodeList) {
            this.nodeList = nodeList;
        }

        /**
         * getChildNodes covers only direct children of the parent, not deeper descendants.
         */
        public ElementIterable(Node parent) {
            this.nodeList = parent.getChildNodes();
        }

        @Override
        public Iterator<Element> iterator() {
            return new ElementIterator(nodeList);
        }

    }

    /**
     * Iterator for child elements.
     * <p>Only iterates over {@link org.w3c.dom.Element} objects. Ignore other {@link org.w3c.dom.Node} types.
     *
     */
    private static class ElementIterator implements Iterator<Element> {

        private final NodeList nodeList;

        /**
         * The index starts at -1 so the first preLoadNext step moves it to 0.
         */
        private int index = -1;

        /**
         * Holds the element that next() will return, or null once the list is exhausted.
         */
        private Element next;

        public ElementIterator(NodeList nodeList) {
            this.nodeList = nodeList;
            preLoadNext();
        }

        /**
         * Loads the {@link #next} {@link org.w3c.dom.Node} or {@code null} if no more elements.
         * <p>Only {@link org.w3c.dom.Element} objects are loaded.
         */
        private void preLoadNext() {
            next = null;

            // The scan stops at the first Element or at the end of the list. For example, with
            // [text, element, text], the first scan skips index 0 and stops at 1. The next scan
            // checks index 2, finds only text, and leaves next null.
            while ((index < nodeList.getLength()-1) && (next == null)) {
                ++index;
                Node n = nodeList.item(index);
                if (n instanceof Element) {
                    next = (Element)n;
                }
            }
        }

        @Override
        public boolean hasNext() {
            if (next != null){
                return true;
            }else{
                return false;
            }
        }

        @Override
        public Element next() {
            // Once the iterator is exhausted, next() returns null rather than throwing.
            Element result = next;
            preLoadNext();
            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

}
