/*
 * Key that identifies a subscription by the same transport instance, an equal type, and subscribe
 * configs that the transport reports as having equal listeners. The hash is the transport hash
 * plus type and leaves out the config, so equal keys always hash the same.
 */
package com.talnoro.ghTester.runtime.messaging.providers.stub;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;

class SubscribeKey {

    private final Transport transport;
    private final Config subscribeConfig;
    private final int type;

    public SubscribeKey(final Transport transport, final Config subscribeConfig, final int type) {
        this.transport = transport;
        this.subscribeConfig = subscribeConfig;
        this.type = type;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof SubscribeKey)) {
            return false;
        }

        final SubscribeKey that = (SubscribeKey) o;

        if (transport != that.transport) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        // The transport judges whether the two configs give equal listeners; null is passed for
        // the other arguments.
        if (transport.messageListenersAreEqual(null, subscribeConfig, null, that.subscribeConfig) == false) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Keys that differ only in config collide here and are separated by equals.
        return transport.hashCode() + type;
    }
}
