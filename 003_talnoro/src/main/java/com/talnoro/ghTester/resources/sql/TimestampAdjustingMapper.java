/*
 * Wraps a ResultSet in a dynamic proxy so that each call passes through TimestampAdjustingHandler.
 */
package com.talnoro.ghTester.resources.sql;

import com.google.common.base.Function;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;

class TimestampAdjustingMapper implements Function<ResultSet, ResultSet> {

    private final int adjustment;

    TimestampAdjustingMapper(int i) {
        adjustment = i;
    }

    @Override
    public ResultSet apply(ResultSet from) {
        Class<?> classes[] = { ResultSet.class };
        // The cast holds because ResultSet is the proxy's only interface.
        return (ResultSet) Proxy.newProxyInstance(from.getClass().getClassLoader(), classes,
                new TimestampAdjustingHandler(this, from, adjustment));
    }

}
