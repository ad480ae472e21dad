/*
 * Runs XPath queries on XOM nodes using one namespace context fixed at construction. getSingle
 * allows at most one match. getAll returns an Iterable that runs its query again for each iterator
 * and walks the results by index.
 */
package com.talnoro.ghtester.rqm.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.XPathContext;

public class XPathToolbox {

    private XPathContext context;

    public XPathToolbox(XPathContext context) {
        this.context = context;
    }

    public Node getSingle(Node node, String xpath) {
        Nodes nodes = node.query(xpath, this.context);
        // Zero matches give null and one gives that node; two or more throw, which suits optional
        // single-valued elements.
        switch (nodes.size()) {
        case 0:
            return null;
        case 1:
            return nodes.get(0);
        default:
            throw new IllegalStateException("Expecting a single result from " + xpath);
        }
    }

    public Iterable<Node> getAll(final Node node, final String xpath) {
        return new Iterable<Node>() {

            public Iterator<Node> iterator() {
                // Each iterator gets its own query result, taken from the document as it is when
                // iterator is called.
                final Nodes nodes = node.query(xpath, XPathToolbox.this.context);
                return new Iterator<Node>() {

                    // Starts before the first result; next increments before reading, so
                    // afterwards the index marks the node just returned.
                    int index = -1;

                    public boolean hasNext() {
                        if (this.index + 1 < nodes.size()) {
                            return true;
                        }
                        return false;
                    }

                    public Node next() {
                        this.index++;
                        if (this.index >= nodes.size()) {
                            throw new NoSuchElementException();
                        }
                        return nodes.get(this.index);
                    }

                    public void remove() {
                        if (this.index == -1) {
                            throw new IllegalStateException("iterator.remove called before iterator.next()");
                        }
                        // step back so the element shifted into this slot is not skipped
                        nodes.remove(this.index--);
                    }

                };
            }

        };
    }

}
