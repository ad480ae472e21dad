package com.talnoro.tags;

/** Hears every successful tag read and write on a runtime store. */
public interface ReadWriteListener {

	void read(String tagName, Object value);

	void write(String tagName, Object value);
}
