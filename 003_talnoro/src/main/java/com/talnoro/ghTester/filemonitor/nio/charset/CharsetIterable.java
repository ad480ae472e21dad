package com.talnoro.ghTester.filemonitor.nio.charset;

import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * The names of the character sets that this Java runtime can read a log file in, in the order of
 * their canonical names: the choices of a log file's encoding.
 */
public class CharsetIterable implements Iterable<String> {

    @Override
    public Iterator<String> iterator() {
        return Charset.availableCharsets().keySet().iterator();
    }
}
