/*
 * Loads one icon per listed Cardinality value once, when the class is first used, into a read-only
 * map that of then looks up.
 */
package com.talnoro.ghTester.recordingstudio.merge.ui;

import com.talnoro.ghTester.recordingstudio.merge.Cardinality;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Provides quick access to the {@linkplain Icon}s for each distinct {@link Cardinality} value.
 */
public class CardinalityIcons {
    private static final Map<Cardinality, Icon> ICONS;

    static {
        // EnumMap keyed by the enum class stores entries in an array ordered by the constants, so
        // each lookup is a direct index.
        EnumMap<Cardinality, Icon> map = new EnumMap<>(Cardinality.class);
        map.put(Cardinality.ONE, GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/merge/one16.png"));
        map.put(Cardinality.ONE_PLUS, GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/merge/plus16.png"));
        map.put(Cardinality.MAYBE_ONE, GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/merge/optional16.png"));
        map.put(Cardinality.ANY, GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/merge/star16.png"));
        ICONS = Collections.unmodifiableMap(map);
    }

    private CardinalityIcons() {}

    /**
     * Returns null for a null argument or for any Cardinality without an entry in the map.
     */
    public static Icon of(Cardinality cardinality) {
        return ICONS.get(cardinality);
    }
}
