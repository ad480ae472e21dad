/*
 * List renderer that shows each String value by the name the resolver gives it, then lets the
 * default renderer draw the row.
 */
package com.talnoro.ghTester.probe.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a list of ids by the names that a resolver gives them.
 */
public class NameResolverListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    private final NameResolver resolver;

    public NameResolverListCellRenderer(NameResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Values that are not Strings, null among them, are passed on unchanged, so the resolver
        // only ever receives Strings.
        Object shown = value instanceof String ? resolver.getName((String) value) : value;
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
