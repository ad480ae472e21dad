/*
 * Holds a stub's session settings: an insertion-ordered map from state name to description, one
 * initial state, a set of conversation keys and a Mode. Every mutator updates the data and then
 * reports the change through a StubSessionPropertiesSupport, which relays it to registered
 * listeners. When states change and the initial state is null or no longer among the states, the
 * first state in insertion order is chosen, or null when none remain. The static load and save
 * methods move the settings to and from a Session child of a Config, reading either the older
 * semicolon-separated states attribute or one state child per entry.
 */
package com.talnoro.ghTester.stub.session;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class StubSessionProperties {

    /**
     * Session handling choices; each constant supplies its own display label and description text
     * from the message bundle.
     */
    public static enum Mode {

        NONE {
            @Override
            public String label() {
                return GHMessages.StubSessionProperties_None;
            }
            @Override
            public String description() {
                return GHMessages.StubSessionProperties_NoneDescription;
            }

        },
        LOOKUP {
            @Override
            public String label() {
                return GHMessages.StubSessionProperties_Lookup;
            }
            @Override
            public String description() {
                return GHMessages.StubSessionProperties_LookupDescription;
            }
        },

        SHARED {
            @Override
            public String label() {
                return GHMessages.StubSessionProperties_Shared;
            }
            @Override
            public String description() {
                return GHMessages.StubSessionProperties_SharedDescription;
            }

        };
        public abstract String label();
        public abstract String description();
    }

    /**
     * Immutable pair of a state name and its description; equality and hash code use both fields,
     * and two null fields count as equal.
     */
    public static class State {
        private final String m_name;
        private final String m_description;
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
            + ((m_description == null) ? 0 : m_description.hashCode());
            result = prime * result + ((m_name == null) ? 0 : m_name.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            State other = (State) obj;
            if (m_description == null) {
                if (other.m_description != null)
                    return false;
            } else if (!m_description.equals(other.m_description))
                return false;
            if (m_name == null) {
                if (other.m_name != null)
                    return false;
            } else if (!m_name.equals(other.m_name))
                return false;
            return true;
        }
        public State(String state, String description) {
            super();
            m_name = state;
            m_description = description;
        }
        public String getName() {
            return m_name;
        }
        public String getDescription() {
            return m_description;
        }

    }

    /**
     * Names of the attributes and child elements in the persisted Session element; each per-state
     * child holds a STATE_CONFIG and a DESCRPTION_CONFIG attribute.
     */
    private static final String DESCRPTION_CONFIG = "descrption";
    private static final String STATE_CONFIG = "name";
    private static final String STATE_DESCRIPTION_CONTAINER_CONFIG = "state";
    private static final String ATTRIBUTE_INITIAL = "initial";
    /**
     * Read only by load, for configurations that list states in one semicolon-separated attribute;
     * save never writes it.
     */
    @Deprecated
    private static final String ATTRIBUTE_STATES = "states";
    private static final String ATTRIBUTE_KEYS = "keys";
    private static final String ELEMENT_SESSION = "Session";
    private static final String ATTRIBUTE_MODE = "mode";

    private final Set<String> m_conversationKeys = new LinkedHashSet<String>();
    private String m_initialState;
    /**
     * Maps each state name to its description, which may be null; insertion order decides which
     * state becomes the default initial state and the order in which save writes states.
     */
    private final Map<String, String> m_statesMap = new LinkedHashMap<String, String>();

    private final StubSessionPropertiesSupport m_support = new StubSessionPropertiesSupport();

    /**
     * Starts as NONE; setMode replaces a null argument with a mode derived from the keys and
     * states.
     */
    private Mode m_mode = Mode.NONE;

    public String getStateDescription(String state) {
        return m_statesMap.get(state);
    }

    /**
     * Adds the state if it is absent, but fires no event and does not adjust the initial state.
     */
    public void setStateDescription(String state, String description) {
        m_statesMap.put(state, description);
    }

    public Set<String> getStates() {
        return GeneralUtils.unmodifiable(m_statesMap.keySet());
    }

    public Set<String> getKeys() {
        return GeneralUtils.unmodifiable(m_conversationKeys);
    }

    public String getInitialState() {
        return m_initialState;
    }

    /**
     * Adds only states whose name is non-null and not yet present, so a name already in the map
     * keeps its old description and later duplicates in the input are skipped. The event carries
     * just the newly added names, possibly none. Example: with states {A} and input (A,x), (B,y),
     * (null,z), only B is added and listeners get {B}.
     */
    public void setStatesWithDescriptions(Collection<State> statesWithDescriptions) {
        Set<String> states = new HashSet<String>();
        for (State swd : statesWithDescriptions) {
            String name = swd.getName();
            if (name != null && !m_statesMap.containsKey(name)) {
                m_statesMap.put(name, swd.getDescription());
            } else {
                continue;
            }
            states.add(name);
        }
        m_support.fireStatesChanged(states);

        // Runs after the event, so listeners receive statesChanged before any initialStateChanged.
        if (getInitialState() == null || !m_statesMap.keySet().contains(getInitialState())) {
            initInitialState();
        }
    }


    /**
     * Does nothing when the current states already equal the argument. Otherwise it adds each
     * missing state with a null description; states not in the argument stay in the map, and the
     * event carries the whole argument rather than only the additions.
     */
    public void setStates(Set<String> states) {
        if (!ObjectUtils.equals(getStates(), states)) {
            for (String state : states) {
                if (!m_statesMap.containsKey(state)) {
                    m_statesMap.put(state, null);
                }
            }
            m_support.fireStatesChanged(states);

            if (getInitialState() == null || !m_statesMap.keySet().contains(getInitialState())) {
                initInitialState();
            }
        }
    }

    /**
     * Fires only on a real change, compared null-safely; the value is not checked against the
     * known states.
     */
    public void setInitialState(String initialState) {
        if (!ObjectUtils.equals(getInitialState(), initialState)) {
            m_initialState = initialState;
            m_support.fireInitialStateChanged();
        }
    }

    /**
     * Replaces the whole key set in the argument's iteration order and fires with the new view,
     * but only when the keys differ.
     */
    public void setKeys(Set<? extends String> keys) {
        if (!ObjectUtils.equals(getKeys(), keys)) {
            m_conversationKeys.clear();
            m_conversationKeys.addAll(keys);
            m_support.fireKeysChanged(getKeys());
        }
    }

    /**
     * Renames a state, or deletes it when newState is null. The renamed entry moves to the end of
     * the insertion order, which can change which state is later picked as the default initial
     * state; if newState already existed, its description is replaced and it keeps its position.
     */
    public void updateState(String state, String newState, String description) {
        if (newState != null) {
            m_statesMap.remove(state);
            m_statesMap.put(newState, description);

            m_support.fireStateUpdated(state, newState);

            // The initial state follows the rename whenever it named the old state.
            if (ObjectUtils.equals(getInitialState(), state)) {
                setInitialState(newState);
            }
        } else {
            deleteState(state);
        }
    }

    /**
     * A missing state is ignored and fires no event. When the deleted state was the initial one,
     * the first remaining state takes its place: with states A, B, C and initial A, deleting A
     * makes B initial, and deleting all three leaves null.
     */
    public void deleteState(String state) {
        boolean fireEvent = m_statesMap.containsKey(state);
        if (fireEvent) {
            m_statesMap.remove(state);

            m_support.fireStateDeleted(state);

            if (ObjectUtils.equals(getInitialState(), state)) {
                initInitialState();
            }
        }
    }

    /**
     * Goes through setInitialState, so an event fires only if the chosen value differs from the
     * current one.
     */
    private void initInitialState() {
        String value = m_statesMap.isEmpty() ? null : m_statesMap.keySet().iterator().next();
        setInitialState(value);
    }

    /**
     * Leaves properties untouched when the config has no Session child. States and keys are set
     * before the mode because a null from getEnum makes setMode derive a default from them.
     */
    public static void load(StubSessionProperties properties, Config config) {
        Config session = config.getChild(ELEMENT_SESSION);
        if (session != null) {
            properties.m_statesMap.clear();
            // Older configurations keep the states as one semicolon-separated attribute
            String oldStyle = session.getString(ATTRIBUTE_STATES);

            if (oldStyle != null) {
                properties.setStates(GeneralUtils.asSet(GeneralUtils.splitOnSemiColon(oldStyle)));
            } else {
                // Fills the map directly, so this branch fires no statesChanged and does no
                // initial-state reset.
                restoreStates(properties.m_statesMap, session);
            }
            properties.setInitialState(session.getString(ATTRIBUTE_INITIAL));
            properties.setKeys(GeneralUtils.asSet(GeneralUtils.splitOnSemiColon(session.getString(ATTRIBUTE_KEYS))));
            properties.setMode(session.getEnum(Mode.class, ATTRIBUTE_MODE));
        }
    }

    public Mode getMode() {
        return m_mode;
    }

    /**
     * Calls fireModeChanged on every call; that method drops calls where the old and new mode are
     * the same.
     */
    public void setMode(Mode mode) {
        Mode oldValue = getMode();
        m_mode = mode == null ? getDefaultMode(this) : mode;
        m_support.fireModeChanged(oldValue, m_mode);
    }

    /**
     * Keys take precedence: any key gives LOOKUP, otherwise any state gives SHARED, otherwise
     * NONE. For example, keys {id} with states {A} yields LOOKUP.
     */
    private static Mode getDefaultMode(StubSessionProperties properties) {
        if (! properties.getKeys().isEmpty()) {
            return Mode.LOOKUP;
        } else if (! properties.getStates().isEmpty()) {
            return Mode.SHARED;
        }
        return Mode.NONE;
    }

    /**
     * A null properties writes nothing. Mode and initial state are always set, and keys are joined
     * with semicolons, so {k1, k2} becomes k1;k2, or skipped when empty. States are written as
     * children, never in the deprecated attribute.
     */
    public static void save(StubSessionProperties properties, Config config) {
        if (properties != null) {
            Config session = config.createNew(ELEMENT_SESSION);
            session.set(ATTRIBUTE_MODE, properties.getMode());
            session.set(ATTRIBUTE_INITIAL, properties.getInitialState());
            if (!properties.getKeys().isEmpty()) {
                session.set(ATTRIBUTE_KEYS, StringUtils.join(properties.getKeys().iterator(), ";"));
            }

            saveStates(properties.m_statesMap, session);
            config.addChild(session);
        }
    }

    /**
     * Writes one state child per map entry in insertion order, with the name and the description,
     * which may be null.
     */
    private static void saveStates(Map<String, String> descriptions, Config config) {
        for (Map.Entry<String, String> entry : descriptions.entrySet()) {
            String state = entry.getKey();
            String description = entry.getValue();
            Config desConfig = config.createNew(STATE_DESCRIPTION_CONTAINER_CONFIG);
            desConfig.set(STATE_CONFIG, state);
            desConfig.set(DESCRPTION_CONFIG, description);
            config.addChild(desConfig);
        }
    }

    /**
     * Clears the map, then adds one entry per state child; if two children share a name, the later
     * description wins and the first one's position is kept.
     */
    private static void restoreStates(Map<String, String> descriptions, Config config) {
        descriptions.clear();
        Iterator<Config> iterator = config.getChildrenCalled(STATE_DESCRIPTION_CONTAINER_CONFIG).iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                Config desConfig = iterator.next();
                String state = desConfig.getString(STATE_CONFIG);
                String description = desConfig.getString(DESCRPTION_CONFIG);
                descriptions.put(state, description);
            }
        }
    }

    public void addStubSessionPropertiesListener(StubSessionPropertiesListener listener) {
        m_support.addStubSessionPropertiesListener(listener);
    }

    public void removeStubSessionPropertiesListener(StubSessionPropertiesListener listener) {
        m_support.removeStubSessionPropertiesListener(listener);
    }

    /**
     * Appends the given names after the current states in order, ignoring any already present,
     * then calls setStates so the usual event and initial-state check apply; new states get null
     * descriptions.
     */
    public static void addStates(StubSessionProperties properties, String... states) {
        Set<String> newStates = new LinkedHashSet<String>(properties.getStates());
        for (String newState : states) {
            newStates.add(newState);
        }
        properties.setStates(newStates);
    }
}
