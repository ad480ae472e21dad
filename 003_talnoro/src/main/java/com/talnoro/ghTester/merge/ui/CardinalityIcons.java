/*
 * Maps each of the four Cardinality values to a 16-pixel icon loaded once in the static
 * initializer, and of() looks up that read-only map; a value with no entry, or null, yields null
 * rather than an exception.
 */
package com.talnoro.ghTester.merge.ui;

import com.talnoro.ghTester.merge.Cardinality;
import com.talnoro.utils.GeneralUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

public class CardinalityIcons {
	private static final Map<Cardinality, Icon> ICONS;
	
	static {
		EnumMap<Cardinality, Icon> map = new EnumMap<Cardinality, Icon>(Cardinality.class);
		map.put(Cardinality.ONE,       GeneralUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/merge/one16.png"));
		map.put(Cardinality.ONE_PLUS,  GeneralUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/merge/plus16.png"));
		map.put(Cardinality.MAYBE_ONE, GeneralUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/merge/optional16.png"));
		map.put(Cardinality.ANY,       GeneralUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/merge/star16.png"));
		
		// Wrapping the map read-only means callers of of() share the same Icon instances but
		// cannot add or replace entries.
		ICONS = Collections.unmodifiableMap(map);
	}
	
	private CardinalityIcons() {}

	public static Icon of(Cardinality cardinality) {
		return ICONS.get(cardinality);
	}
}
