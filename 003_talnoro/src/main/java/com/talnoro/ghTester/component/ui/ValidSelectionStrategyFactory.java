/*
 * Builds selection strategies from a set of node types. The type strategy accepts a node only when
 * its type is in the set, and accepts every node when the set is null or empty.
 */
package com.talnoro.ghTester.component.ui;

import java.util.Collections;
import java.util.Set;

public class ValidSelectionStrategyFactory {

	public static ValidSelectionStrategy createTypeValidSelectionStrategy(Set<String> types) {
		return new TypeValidSelectionStrategy(types);
	}

	private static class TypeValidSelectionStrategy implements ValidSelectionStrategy {

		private final Set<String> m_types;

		public TypeValidSelectionStrategy(Set<String> types) {
			if(types != null) {
				m_types = types;
			} else {
				m_types = Collections.emptySet();
			}
		}

		@Override
		public boolean isValidSelection(IComponentNode node) {

            // With the set {"a"}, a node of type "b" is rejected; with an empty set, no check is
            // made.
            if(!m_types.isEmpty()) {
            	if(!m_types.contains(node.getType())) {
            		return false;
            	}
            }

            return true;
        }
	}
}
