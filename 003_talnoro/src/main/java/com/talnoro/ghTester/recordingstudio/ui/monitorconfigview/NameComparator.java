/*
 * Orders monitor ids by their display names using a locale-sensitive string comparison.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.Comparator;

public final class NameComparator implements Comparator<String> {
    
    private final MonitorStateModelIdProperties idProps;
    
    public NameComparator(MonitorStateModelIdProperties idProps) {
        this.idProps = idProps;
    }

    @Override
    public int compare(String o1, String o2) {
        // Ids whose names compare equal return 0, so the stable Collections.sort keeps their
        // previous relative order.
        return LocaleSensitiveStringComparator.compare(idProps.getName(o1), idProps.getName(o2));
    }
}
