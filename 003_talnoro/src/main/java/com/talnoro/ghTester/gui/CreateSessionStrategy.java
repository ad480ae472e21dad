package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.stub.messageswitch.SwitchToSessionTagDataStoreAction;
import com.talnoro.utils.regexparser.RegularExpressionComponent;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills the session-key tags for a new session with random values from per-key pattern generators.
 * It retries until that combination is not already in the shared createdSessionIds map, which is
 * held as a context variable. The descriptor given at construction is returned whatever
 * sub-actions are passed.
 */
class CreateSessionStrategy implements SwitchToSessionTagDataStoreAction.SwitchSessionStrategy{

    private final Map<String, RegularExpressionComponent> keyNameToPatternGenerator;
    private final ActionDefinitionDescriptor add;
    
    public CreateSessionStrategy(Map<String, RegularExpressionComponent> keyNameToPatternGenerator, ActionDefinitionDescriptor add) {
        this.keyNameToPatternGenerator = keyNameToPatternGenerator;
        this.add = add;
    }
    
    @Override
    public ActionDefinitionDescriptor getActionDefinitionDescriptor(Node<Action> subActions) {
        return add;
    }

    @Override
    public boolean populateTagMap(TestTask task,  Map<String, Object> tags, Collection<String> keys) {
        
        // With no keys there is nothing to generate, so this reports success and leaves tags
        // unchanged.
        if (keys.size() == 0) {
            return true;
        }
        
        for (int attempts = 0; attempts < 10000; attempts++) {
            for (String key : keys) {
                // Every key must have a generator in the map, and each value is written both to
                // tags and to the task's tag data store under SESSION/KEY/ followed by the key.
                String value = keyNameToPatternGenerator.get(key).generateRandomString();
                String tagName = "SESSION/KEY/" + key;
                tags.put(tagName, value);
                task.getContext().getTagDataStore().setValue(tagName, value);
            }
            
            @SuppressWarnings("unchecked")
            ConcurrentHashMap<Map<String, Object>, Map<String, Object>> sessionIds = (ConcurrentHashMap<Map<String, Object>, Map<String, Object>>) 
                    task.getContext().getVariableValue("createdSessionIds");
            
            // The tags map itself is the key, so uniqueness is judged on its contents; the first
            // combination not yet present is stored and ends the loop.
            if (sessionIds.putIfAbsent(tags, tags) == null) {
                break;
            }
            
            // Clearing happens only after a rejected insert, so it never alters a map already
            // stored as a key.
            tags.clear();
        }
        
        // If tags held nothing else, a stored combination has one entry per key, while exhausting
        // all 10000 attempts leaves it empty, so this check reports that failure on the console.
        if (tags.size() != keys.size()) {
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error("Failed to generate a unique session id"));
            return false;
        }
        
        return true;
    }

}
