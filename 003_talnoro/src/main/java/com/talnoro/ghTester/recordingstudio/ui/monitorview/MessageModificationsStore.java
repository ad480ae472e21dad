package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.fieldactions.MessageProcessingUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

/**
 * Maps each key to a map from field path to expansion properties. Adds and lookups may run
 * concurrently.
 */
public final class MessageModificationsStore {

    /**
     * Wraps the live map for one key, so later additions under that key show through.
     */
    public static class StoredPathModifications {
        private final Map<String, ExpansionProperties> expansionPropertiesAtPath;
        private StoredPathModifications(Map<String, ExpansionProperties> childMap) {
            this.expansionPropertiesAtPath = childMap;
        }

        public ExpansionProperties getExpansionPropertiesForPath(MessageFieldNode msgRoot) {
            return getExpansionPropertiesForPath(toPathKey(msgRoot));
        }

        @Deprecated
        public ExpansionProperties getExpansionPropertiesForPath(String msgPath) {
            return expansionPropertiesAtPath.get(msgPath);
        }
    }

    /**
     * Adding and lookup must both build keys this way, or paths will not match.
     */
    private static String toPathKey(MessageFieldNode msgRoot) {
        return MessageProcessingUtils.getPath(msgRoot, new ContextAwareNameProvider());
    }

    private final ConcurrentMap<ModificationKey, Map<String, ExpansionProperties>> modifications = new ConcurrentHashMap<>();

    public MessageModificationsStore() {}
    /**
     * Each per-key map is copied, so later adds to either store do not reach the other. The
     * ExpansionProperties values themselves are shared.
     */
    public MessageModificationsStore(MessageModificationsStore from) {
        for(Map.Entry<ModificationKey, Map<String, ExpansionProperties>> entry : from.modifications.entrySet()) {
            this.modifications.put(entry.getKey(), Collections.synchronizedMap(new HashMap<>(entry.getValue())));
        }
    }

    public void addModification(ModificationKey key, MessageFieldNode msgRoot, ExpansionProperties expansionProperties) {
        addModification(key, toPathKey(msgRoot), expansionProperties);
    }

    @Deprecated
    public void addModification(ModificationKey key, String msgPath, ExpansionProperties expansionProperties) {
        // look up or create the per-key map under the lock so concurrent callers share one map
        Map<String, ExpansionProperties> childMap = null;
        synchronized(this) {
            childMap = modifications.get(key);
            if (childMap == null) {
                childMap = Collections.synchronizedMap(new HashMap<>());
                modifications.put(key, childMap);
            }
        }
        // This put runs outside the lock because the per-key map is synchronized itself. Adding
        // the same path again replaces the earlier properties.
        childMap.put(msgPath, expansionProperties);
    }

    /**
     * Stores the properties for the field at the path in the monitor's events of the action type.
     */
    public void addModification(String monitorId, String actionType, String msgPath, ExpansionProperties expansionProperties) {
        addModification(new RecordingStudioEventModificationKey(monitorId, actionType), msgPath, expansionProperties);
    }

    /**
     * @param orderedKeys precedence order of keys to find first match
     * @return modifications for the first key that has any, otherwise null
     */
    public StoredPathModifications getModification(Stream<ModificationKey> orderedKeys) {
        // Keys after the first match are never looked up. An empty stream gives null.
        return orderedKeys.map(this::getModification).filter(Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * @return modifications for the monitor's events of the action type, or null if there are none
     */
    public StoredPathModifications getModification(String monitorId, String actionType) {
        return getModification(new RecordingStudioEventModificationKey(monitorId, actionType));
    }

    /**
     * @param key
     * @return modifications for the given key, or null if there are none
     */
    public StoredPathModifications getModification(ModificationKey key) {
        // exact match requested
        Map<String, ExpansionProperties> exact = modifications.get(key);
        if(exact != null) {
            return new StoredPathModifications(exact);
        }
        return null;
    }
}
