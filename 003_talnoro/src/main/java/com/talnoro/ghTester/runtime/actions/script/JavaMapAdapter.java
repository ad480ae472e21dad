package com.talnoro.ghTester.runtime.actions.script;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

/**
 * Shows a Java {@link Map} to a script as an object whose properties are the map's entries, so
 * that {@code m.name} and {@code m["name"]} read {@code map.get("name")} and a for-in loop visits
 * the keys. Values are wrapped by the context's wrap factory; names that are no key fall back to
 * the map's Java methods.
 */
public class JavaMapAdapter extends NativeJavaObject {

    private static final long serialVersionUID = 1L;

    public JavaMapAdapter(final Scriptable scope, final Object javaObject, final Class<?> staticType) {
        super(scope, javaObject, staticType);
    }

    private Map<?, ?> map() {
        return (Map<?, ?>) javaObject;
    }

    @Override
    public boolean has(final String name, final Scriptable start) {
        return map().containsKey(name) || super.has(name, start);
    }

    @Override
    public Object get(final String name, final Scriptable start) {
        if (map().containsKey(name)) {
            final Object value = map().get(name);
            final Context cx = Context.getCurrentContext();
            return value == null || cx == null ? value : cx.getWrapFactory().wrap(cx, getParentScope(), value, null);
        }
        return super.get(name, start);
    }

    @Override
    public Object[] getIds() {
        return map().keySet().stream().map(String::valueOf).toArray();
    }

    @Override
    public String getClassName() {
        return "JavaMap"; //$NON-NLS-1$
    }
}
