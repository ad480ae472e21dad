package com.greenhat.vie.comms.util;

import java.io.IOException;
import java.io.InputStream;

/** Reads one object of its type from a stream, such as an event posted by a proxy. */
public interface SerialisationHelper<T> {

	T readObject(InputStream in) throws IOException, InvalidObjectException;
}
