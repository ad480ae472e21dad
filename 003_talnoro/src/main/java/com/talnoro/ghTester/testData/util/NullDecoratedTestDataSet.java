/*
 * Wraps a data set and turns configured marker values into null when they are read.
 * getNullLiterals builds the marker set from the properties, holding the empty string, the
 * configured text, or both. isDecorationRequired reports whether that set is non-empty. The
 * constructor throws on an empty set, so checking isDecorationRequired first avoids the exception.
 */
package com.talnoro.ghTester.testData.util;

import com.talnoro.ghTester.testData.ForwardingRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataProperties;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This treats certain literal values as null. Possible values include
 * empty string or some specified literal
 */
public class NullDecoratedTestDataSet extends ForwardingRandomAccessTestDataSet {

    private static Set<String> getNullLiterals(final TestDataProperties properties) {
        Set<String> values = new HashSet<>(2);
        if (properties.isTreatEmptyStringAsNull()) {
            values.add("");
        }
        if (properties.isTreatTextAsNull()) {
            values.add(properties.getTreatTextAsNullValue());
        }
        // A null configured text is removed so it never acts as a marker, and a single remaining
        // value is held as an immutable singleton set.
        values.remove((String)null);
        if (values.size() == 1) {
            return Collections.singleton(values.iterator().next());
        }
        return values;
    }

    public static boolean isDecorationRequired(final TestDataProperties properties) {
        if (getNullLiterals(properties).size() > 0) {
            return true;
        }
        return false;
    }

    private final RandomAccessTestDataSet delegate;
    private final Set<String> treatAsNull;

    public NullDecoratedTestDataSet(final RandomAccessTestDataSet delegate, final TestDataProperties properties) {
        this.delegate = delegate;
        Set<String> values = getNullLiterals(properties);
        if (values.isEmpty()) {
            throw new IllegalArgumentException("No decoration was required");
        }
        this.treatAsNull = values;
    }

    @Override
    protected RandomAccessTestDataSet delegate() {
        return delegate;
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        Object rval = super.getValueAt(row, column);
        // Matching uses equals, so with both options on and text "NULL", cells "" and "NULL" read
        // as null while " NULL" is returned unchanged.
        if (treatAsNull.contains(rval)) {
            return null;
        }
        else {
            return rval;
        }
    }

    @Override
    public <T> T getAdapter(final Class<T> type) {
        return null;
    }

    @Override
    public String toString() {
        return "NullDecoratedTestDataSet [delegate=" + delegate + ", treatAsNull=" + treatAsNull + "]";
    }
}
