package com.talnoro.ghTester;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;

import java.util.List;

/**
 * Imports HAR content as Recording Studio events.
 */
public interface RecordingStudioEventImporter {
	/**
	 * Converts HAR to Recording Studio events.
	 * 
	 * @param harContentStr the HAR file content as String
	 * @param project the current open project
	 * @param modificationsStore the model including any user made content overrides from the HARwrapper
	 * @param stateModel the {@link MonitorStateModel} representing the contents of the MonitorView
	 * @return the events created from the HAR content
	 * @throws Exception
	 */
	List<RecordingStudioEvent> getEventsFromHAR(String harContentStr,
			Project project, MessageModificationsStore modificationsStore,
			MonitorStateModel stateModel) throws Exception;
}
