package com.talnoro.a3.a3core;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that hands every event to the handler on top of its stack. A handler pushed while
 * an element is open receives the events inside that element; the end of that element is handed
 * to it and then to the handler below, and the pushed handler is popped (running its runnable, if
 * it has one). Parsing stops with {@link OperationCanceledException} once the monitor is
 * cancelled.
 */
public class DelegatingContentHandler extends DefaultHandler {

	private static final class Entry {
		final ContentHandler m_handler;
		final Runnable m_onPop;
		int m_depth;

		Entry(final ContentHandler handler, final Runnable onPop) {
			m_handler = handler;
			m_onPop = onPop;
		}
	}

	private final Deque<Entry> m_stack = new ArrayDeque<>();
	private final IProgressMonitor m_monitor;

	public DelegatingContentHandler() {
		this(null);
	}

	public DelegatingContentHandler(final IProgressMonitor monitor) {
		m_monitor = monitor;
	}

	public void push(final ContentHandler handler) {
		push(handler, null);
	}

	/** @param onPop run once the handler has received the end of its element */
	public void push(final ContentHandler handler, final Runnable onPop) {
		m_stack.push(new Entry(handler, onPop));
	}

	@Override
	public void startDocument() throws SAXException {
		if (!m_stack.isEmpty()) {
			m_stack.peek().m_handler.startDocument();
		}
	}

	@Override
	public void endDocument() throws SAXException {
		while (!m_stack.isEmpty()) {
			final Entry entry = m_stack.pop();
			entry.m_handler.endDocument();
			if (entry.m_onPop != null) {
				entry.m_onPop.run();
			}
		}
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		if (m_monitor != null && m_monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		if (!m_stack.isEmpty()) {
			final Entry top = m_stack.peek();
			top.m_depth++;
			top.m_handler.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		if (m_stack.isEmpty()) {
			return;
		}
		final Entry top = m_stack.peek();
		top.m_handler.endElement(uri, localName, qName);
		if (top.m_depth-- > 0) {
			return;
		}
		m_stack.pop();
		if (top.m_onPop != null) {
			top.m_onPop.run();
		}
		if (!m_stack.isEmpty()) {
			final Entry below = m_stack.peek();
			below.m_depth--;
			below.m_handler.endElement(uri, localName, qName);
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		if (!m_stack.isEmpty()) {
			m_stack.peek().m_handler.characters(ch, start, length);
		}
	}
}
