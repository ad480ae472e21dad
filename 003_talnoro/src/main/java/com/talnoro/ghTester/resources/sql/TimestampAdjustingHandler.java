/*
 * Invocation handler behind the proxy from TimestampAdjustingMapper: it forwards each ResultSet
 * call to the wrapped set and shifts any Timestamp result by the adjustment in milliseconds.
 */
package com.talnoro.ghTester.resources.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Timestamp;

class TimestampAdjustingHandler implements InvocationHandler {

    final TimestampAdjustingMapper mapper;
    private final ResultSet from;
    private final int adjustment;

    TimestampAdjustingHandler(TimestampAdjustingMapper o, ResultSet set, int i) {
        mapper = o;
        from = set;
        adjustment = i;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        Object rval;
        try {
            rval = method.invoke(from, args);
        } catch (InvocationTargetException e) {
            // Rethrowing the cause lets callers see the wrapped set's own exception, such as an
            // SQLException, not the reflection wrapper.
            throw e.getCause();
        }
        if (rval instanceof Timestamp) {
            // For example, 1000 ms with an adjustment of 3600000 gives 3601000 ms.
            rval = new Timestamp(((Timestamp) rval).getTime() + adjustment);
        }
        return rval;
    }
}
