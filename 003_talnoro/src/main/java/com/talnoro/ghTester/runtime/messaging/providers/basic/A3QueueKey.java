/*
 * Key for the map of cached subscribe queues. Transport and transport context must be the same
 * instances, and type and formatter ID must match. The subscribe configs are compared by the
 * transport's own listener-equality check. The hash uses only transport, type and formatter ID, so
 * keys that are equal always hash the same.
 */
package com.talnoro.ghTester.runtime.messaging.providers.basic;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;

class A3QueueKey {

    private final Transport m_transport;
    private final Config m_subscribeConfig;
    private final MessageFormatter m_formatter;
    private final int m_type;
    private final TransportContext m_context;

    public A3QueueKey(final TransportContext context, final Transport transport, final Config subscribeConfig,
        final MessageFormatter formatter, final int type) {
        m_context = context;
        m_transport = transport;
        m_subscribeConfig = subscribeConfig;
        m_formatter = formatter;
        m_type = type;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof A3QueueKey)) {
            return false;
        }

        final A3QueueKey that = (A3QueueKey) o;

        if (m_transport != that.m_transport) {
            return false;
        }
        if (m_context != that.m_context) {
            return false;
        }
        if (m_type != that.m_type) {
            return false;
        }
        // Treat a null formatter and a non-null formatter as different formats.
        if (m_formatter == null && that.m_formatter != null) {
            return false;
        }
        if (m_formatter != null && that.m_formatter == null) {
            return false;
        }
        // Both formatters are null or both are non-null at this point. When both are null the ID
        // check is skipped, and the subscribe configs alone decide equality.
        if (m_formatter != null && m_formatter.getID().equals(that.m_formatter.getID()) == false) {
            // formats are not the same
            return false;
        } else {
            // The transport decides whether the two subscribe configs give equal listeners; null
            // is passed for the other two arguments.
            if (m_transport.messageListenersAreEqual(null, m_subscribeConfig, null, that.m_subscribeConfig) == false) {
                return false;
            } else {
                return true;
            }
        }

    }

    @Override
    public int hashCode() {
        // Context and config are left out of the hash. Keys that differ only in them share a
        // bucket and are told apart by equals.
        int hashCode = m_transport.hashCode() + m_type;

        if (m_formatter != null) {
            hashCode += m_formatter.getID().hashCode();
        }

        return hashCode;
    }
}
