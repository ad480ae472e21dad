/*
 * Ends a recording after a set number of monitor events, optionally alongside a memory-based stop.
 * execute first runs the given MemoryFinishStrategy so its listener is registered before recording
 * starts. It then registers a counting listener and starts the recorder only when the required
 * count is above zero. The stop and the listener removal are posted to the Swing event thread.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.recording;

import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobListener;

import javax.swing.SwingUtilities;

class MessagesFinishStrategy implements RecordingFinishStrategy {
	
	private final Recorder m_recorder;
	private final int m_messagesRequired;
	private final MemoryFinishStrategy m_memoryFinishStratgey;
	
	/*
	 * Current impl:
	 * 
	 * When set to 0, listener never removed.
	 */
	private RecordingStudioJobListener listener;
	private int m_messagesReceived = 0;
	
	MessagesFinishStrategy(Recorder recorder, int messagesRequired, MemoryFinishStrategy memoryFinishStratgey) {
		m_recorder = recorder;
		m_messagesRequired = messagesRequired;
		m_memoryFinishStratgey = memoryFinishStratgey;
	}
	
	@Override
	public void execute() {
		
		if (m_memoryFinishStratgey != null) {
			m_memoryFinishStratgey.execute();
		}
		
		listener = new RecordingStudioJobListener() {
            @Override
            public void recordingStarted() {
            }
            
            @Override
            public void eventReceived(MonitorEvent event) {
            	// The count goes up before the check, so with 3 required the third event posts the
            	// stop. Later events give 4, 5 and so on and never match again, and a required
            	// count of 0 is never matched.
            	m_messagesReceived ++;
            	if (m_messagesReceived == m_messagesRequired) {
            		SwingUtilities.invokeLater(new Runnable() {
            			@Override
            			public void run() {
            				m_recorder.stop();
            				m_recorder.removeListener(listener);
            			}
            		});
            	}
            }
            
            @Override
            public void recordingStopped() {
            	if (m_messagesRequired > 0) {
            		final RecordingStudioJobListener self = this;
            		SwingUtilities.invokeLater(new Runnable() {
            			@Override
            			public void run() {
            				m_recorder.removeListener(self);
            			}
            		});
            	}
            }
        };
        
        m_recorder.addListener(listener);
		
        if (m_messagesRequired > 0) {
        	m_recorder.start();
        }
	}
	
	

}
