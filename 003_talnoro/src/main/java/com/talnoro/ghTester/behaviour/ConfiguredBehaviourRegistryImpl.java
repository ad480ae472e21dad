/*
 * Holds configured behaviours under string IDs in two maps guarded by one lock. put places an
 * entry in the inactive map. The first acquire moves it to the active map and starts it, and close
 * stops and removes the active entries. Entries that were never acquired are never started and
 * remain after close.
 */
package com.talnoro.ghTester.behaviour;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registry that starts a {@link ConfiguredBehaviour} when it is first acquired and stops the active ones on close.
 */
public class ConfiguredBehaviourRegistryImpl implements ConfiguredBehaviourRegistry, Closeable{
    Object lock = new Object();
    Map<String, ConfiguredBehaviour> inactive = new HashMap<>();
    Map<String, ConfiguredBehaviour> active = new HashMap<>();
    
    @Override
    public void put(String id, ConfiguredBehaviour behaviour) {
        synchronized(lock){

            // Checked only when assertions are enabled; otherwise acquire keeps returning the
            // active entry while the new one stays inactive.
            assert(!active.containsKey(id));
            inactive.put(id, behaviour);  
        }
    }

    @Override
    public ConfiguredBehaviour acquire(String id) {
        
        // A null id returns null without taking the lock.
        if (id != null) {
            //do the get under lock and start the instance outside the lock.
            ConfiguredBehaviour behaviour;
            boolean start = false;
            synchronized(lock){
                behaviour = active.get(id);
                if(behaviour == null){
                    behaviour = inactive.remove(id);
                    if(behaviour != null){
                        active.put(id, behaviour);
                        start = true;
                    }
                }
            }
            // Starting runs outside the lock so a slow start does not block other registry calls.
            if(start){
                behaviour.start();
            }
            return behaviour;
        } else {
            return null;
        }
    }

    @Override
    public void close() {
      Collection<ConfiguredBehaviour> stopping = new ArrayList<>();
        synchronized(lock){
            // Copies and clears under the lock and stops outside it, so a later acquire for these
            // IDs returns null.
            stopping.addAll(active.values());
            active.clear();
        }
        for(ConfiguredBehaviour stop : stopping){
            try{
                // Each stop is caught on its own, so one failure does not skip the rest.
                stop.stop();
            }catch(Throwable t){
                Logger.getLogger(ConfiguredBehaviourRegistryImpl.class.getName()).log(Level.SEVERE, "stop behaviour failed", t);
            }
        }
        
    }
    
    @Override
    public boolean containsKey(String id){
        boolean contains = false;
        synchronized(lock){
            contains = inactive.containsKey(id) || active.containsKey(id);
        }
        return contains;
    }

}
