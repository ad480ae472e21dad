package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.RQMResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

/**
 * Iterates the href of each task in the stored document. parse must be called before iterator(),
 * otherwise the iterator reads the root of a null document and throws NullPointerException.
 */
public class RQMTaskFeed implements Iterable<String> {


    /**
     * Iterator to iterate through our known list of tasks (i.e. to work)
     *
     */
    public class RQMTaskFeedIterator implements java.util.Iterator<String> {
        /** Root of the atom document for our adapter */
        private Element root;
        /** List of the task elements (ids) that this adapter is assigned to */
        private List<Element> elements;

        /**
         * Create the iterator. This will get all the known tasks that this adapter has been assigned
         * @param document
         */
        public RQMTaskFeedIterator(Document document) {
            root = document.getRootElement();

            // get the tasks that QM has assigned to us
            Elements es = root.getChildElements("task", RQMResource.QMADAPTER_NAMESPACE.getUri());
            // The task elements are copied into a list owned by this iterator, so next() can
            // consume them from the front.
            elements = new ArrayList<Element>();

            if (es != null) {
                for (int k = 0; k < es.size(); k++) {
                    elements.add(es.get(k));
                }
            }
        }

        @Override
        public boolean hasNext() {
            if (elements.size() > 0) {
                return true;
            }
            return false;
        }

        @Override
        public String next() {
            String ret = "";

            // the id is put as attribute on the task atom
            Element element = elements.remove(0);
            if (element != null) {
                // XOM returns null when the task has no href attribute, so next() can return null.
                String href = element.getAttributeValue("href");
                return href;
            }

            return ret;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }


    private Document document;

    /**
     * Keep the document so that its tasks can be iterated.
     *
     * @param document
     * @throws ValidityException
     * @throws ParsingException
     * @throws IOException
     */
    public void parse(Document document) throws ValidityException, ParsingException, IOException {
        this.document = document;
    }

    @Override
    public Iterator<String> iterator() {
        // Each call builds a fresh iterator from the stored document, so the same feed can be
        // iterated again.
        return new RQMTaskFeedIterator(document);
    }
}
