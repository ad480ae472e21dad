package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;

import java.util.List;

/**
 * Importer for loading {@link RecordingStudioEvent events} from config.
 */
public interface IEventImporter {
    
    /**
     * Import the given {@link Config} and add the loaded {@link RecordingStudioEvent events} to {@link #getLoadedEvents()}.
     * 
     * @param importState
     *            the config to import, never <code>null</code>.
     * @param messageModificationsStore
     *            store for any modifications to recorded or created messages
     * @throws ConfigException
     *             if there was a problem reading the config.
     */
    void importEvent(Config importState, MessageModificationsStore messageModificationsStore)
            throws ConfigException;
    
    /**
     * returns the list of events that are imported so far
     * @return the list of events that are imported so far
     */
    List<RecordingStudioEvent> getLoadedEvents();

}
