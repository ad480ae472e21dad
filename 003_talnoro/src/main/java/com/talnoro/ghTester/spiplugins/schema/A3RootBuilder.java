/*
 * Declares building a Root, given a function mapping objects to id strings.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.Root;
import com.google.common.base.Function;

interface A3RootBuilder {
    Root buildRoot(Function<Object, String> idMap);
}
