/*
 * Offers a decimal string incrementer and an IdProvider that hands out integer ids per class from
 * counters keyed by EClass name. The provider's create and marshall share those counters: marshall
 * raises a class's counter to any id read back, so later create calls continue above it.
 */
package com.talnoro.ghTester.datamodel.model.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IdProviders {
    /**
     * Adds one to the trailing digits with carry. For example, 129 becomes 130, while 99 becomes
     * 00 with a carry left over, so 100 is returned; an empty string returns 1.
     */
    public static String increment(String value) {
        final StringBuilder builder = new StringBuilder(value);
        char character;
        boolean carry = true;
        for (int i = builder.length() - 1; carry && i >= 0; i--) {
            character = builder.charAt(i) ;
            switch (character) {
            case '9':
                builder.setCharAt(i, '0');
                carry = true;
                break;
            default:
                if (Character.isDigit(character)) {
                    builder.setCharAt(i, (char) (character + 1));
                }
                carry = false;
            }
        }
        if (carry) {
            return new StringBuilder("1").append(builder.toString()).toString();
        }
        return builder.toString();
    }

    public static IdProvider incrementInteger() {
        return new IdProvider() {
            Map<String, AtomicInteger> factories = new HashMap<String, AtomicInteger>();

            @Override
            public Number create(EObjectData entity, Set<Number> existingIds) {
                AtomicInteger factory = getOrCreateFactory(entity);
                // Counters start at 0, so the first id for each class name is 1.
                return factory.incrementAndGet();
            }

            // Synchronized so that concurrent first requests for one name share a single counter
            // rather than each creating its own.
            private synchronized AtomicInteger getOrCreateFactory(EObjectData entity) {
                String name = entity.eClass().getName();
                AtomicInteger factory = factories.get(name);
                if (factory == null) {
                    factory = new AtomicInteger(0);
                    factories.put(name, factory);
                }
                return factory;
            }

            @Override
            public Number marshall(String id, EObjectData entity) {
                int value;
                if (id != null) {
                    try {
                        value = Integer.parseInt(id);
                        AtomicInteger factory = getOrCreateFactory(entity);
                        int current = factory.get();
                        // The compare-and-set loop only ever raises the counter: with the counter
                        // at 3, id 7 sets it to 7 so the next create yields 8, while id 2 leaves
                        // it at 3.
                        while (current < value) {
                            if (factory.compareAndSet(current, value)) {
                                break;
                            } else {
                                current = factory.get();
                            }
                        }
                        return value;
                    } catch (final NumberFormatException e) {
                        Logger.getLogger(IdProviders.class.getName()).log(Level.WARNING, String.valueOf(id), e);
                    }
                }
                return null;
            }
        };
    }
}
