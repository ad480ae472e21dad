/*
 * Holds one process-wide registry, created eagerly, that maps a transport type string to the
 * preprocessor run on events recorded from that transport. Only ims_connect_transport is
 * registered, so getProcessor returns null for every other type and callers must check for that.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.preprocess;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

import java.util.HashMap;
import java.util.Map;

public class RecordedEventPreprocessors {
	private static final RecordedEventPreprocessors instance = new RecordedEventPreprocessors();
	private final Map<String, RecordedEventPreprocessor> preProcessors = new HashMap<String, RecordedEventPreprocessor>();
	
	private RecordedEventPreprocessors() {
		preProcessors.put("ims_connect_transport", new IMSEventPreProcessor());
	}
	
	public RecordedEventPreprocessor getProcessor(String transportType) {
		return preProcessors.get(transportType);
	}
	
	public static RecordedEventPreprocessors getInstance() {
		return instance;
	}
	
	
	/**
	 * Implementations change the given event in place and return nothing.
	 */
	public interface RecordedEventPreprocessor {
		void preProcessEvent(Project project, String monitorId, String transportId, RecordingStudioEvent event);
	}
}
