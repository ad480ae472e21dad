package com.greenhat.vie.comms.proxy.util;

import com.google.protobuf.InvalidProtocolBufferException;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.util.InvalidObjectException;
import com.greenhat.vie.comms.util.SerialisationHelper;

import java.io.IOException;
import java.io.InputStream;

/** Readers of the protobuf messages that the proxies post. */
public final class ProxySerializationHelpers {

	private ProxySerializationHelpers() {
	}

	/** Reads a recorded event; bytes that are no recorded event give InvalidObjectException. */
	public static class RecordedEventSerializer implements SerialisationHelper<Proxy.RecordedEvent> {

		@Override
		public Proxy.RecordedEvent readObject(final InputStream in) throws IOException, InvalidObjectException {
			try {
				return Proxy.RecordedEvent.parseFrom(in);
			} catch (final InvalidProtocolBufferException e) {
				throw new InvalidObjectException(e.getMessage(), e);
			}
		}
	}
}
