/*
 * Starts and stops recording for a set of monitor entries and routes what the monitors report.
 * startRecording stops any earlier run, starts the assignment job, listens to the monitor state
 * model and, inside a rules-client batch, resolves a definition for each enabled id and adds a
 * monitor on each of its event sources. While listening, state model changes start single entries
 * on background jobs or remove them. Received events go to the event processor and then the job
 * model. Reports become problems, and start failures reach the information listeners as one
 * message event. m_monitors maps each recording entry id to its definition.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eventmonitor.ConfiguredMonitorableEventSource;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.assignmentjob.AdhocEventAssignmentJob;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModelEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModelListener;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.ApplicationModelIdProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorConfigViewPart;
import com.talnoro.ghTester.recordingstudio.ui.problems.RecordingStudioProblem;
import com.talnoro.ghTester.runtime.jobs.JobUiModel;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.greenhat.vie.comms.proxy.util.FlushRuleBaseControllerException;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A RecordingStudioJob provides access to the start/stop operations for
 * a recording studio. The start method adds monitors for the enabled monitor entries,
 * and events received by those monitors are passed to the event processor.
 */
public class RecordingStudioJob implements MonitorEventListener, MonitorStateModelListener {
	/**
	 * A generic message processor interface that just needs to process events
	 */
	public static interface EventProcessor {
		/**
		 * Process the event, which was received by a monitor.
		 * @param monitorAlias the alias of the monitor which received the event.
		 * @param event the event to process.
		 */
		void processEvent(String monitorAlias, UnmaskedMonitorEvent event);
		
	}
	
  private final EventProcessor  m_eventProcessor;
  private       MonitorStateModel m_monitorModel;
  /**
   * Set by startRecording and read by every later X_startRecording, including those run by
   * background jobs after model changes.
   */
  private       Resolver<IMonitorDefinition> m_currentResolver;
  /**
   * Holds only entries whose monitors were added on every event source. X_removeMonitor uses it to
   * find the sources to detach from.
   */
  private final Map<String,IMonitorDefinition> m_monitors;
	private final List<RecordingStudioJobInformationListener> m_infoListeners = new ArrayList<RecordingStudioJobInformationListener>();
	private final AdhocEventAssignmentJob m_assignmentJob;
	private final DatabaseMonitorableStateController m_dbRecording;
	private final ApplicationModelIdProperties m_appModelProps;
	private final Project project;
	private final JobUiModel m_jobModel;
	
  /**
   * Constructs a new RecordingStudioJob
   * @param assignmentJob the assignment job which owns this studio.
   * @param processor the processor for events received by the monitors.
   * @param dbRecording the controller for database recording.
   * @param applicationModelIdProperties used to look up monitor names.
   * @param project the project.
   * @param jobModel the job model notified of received events and recording state.
   */
  public RecordingStudioJob(AdhocEventAssignmentJob assignmentJob, EventProcessor processor, DatabaseMonitorableStateController dbRecording, ApplicationModelIdProperties applicationModelIdProperties, Project project, JobUiModel jobModel) {
    m_assignmentJob = assignmentJob;
    m_eventProcessor = processor;
    m_dbRecording = dbRecording;
    m_appModelProps = applicationModelIdProperties;
    m_monitors = new ConcurrentHashMap<String, IMonitorDefinition>();
    this.project = project;
    m_jobModel = jobModel;
  }
  
  public void addRecordingStudioJobInformationListener(RecordingStudioJobInformationListener listener) {
		synchronized (m_infoListeners) {
			m_infoListeners.add(listener);
		}
	}

	public void removeRecordingStudioJobInformationListener(RecordingStudioJobInformationListener listener){
		synchronized (m_infoListeners) {
			m_infoListeners.remove(listener);
		}
	}
  
  @Override
  public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event) {
    m_eventProcessor.processEvent(monitorId, event);
    m_jobModel.fireEventReceived(event);
  }

  @Override
  public void information(String monitorId, String details, int level, Throwable cause) {
    // The problem carries the display name looked up for the id as well as the raw id.
    updateMonitorProblem(monitorId, new RecordingStudioProblem(monitorId, m_appModelProps.getName(monitorId), details, cause, level));
  }

  public void updateMonitorProblem(String monitorId, Problem problem) {
    // When the monitor model's addProblem returns false, the problem goes to the global problems
    // model instead.
    if (!X_getMonitorModel().addProblem(monitorId, problem)) {
      ProblemsModel.getGlobalModel().addProblem(problem);
    }

  }


  /**
   * Stops the assignment job before detaching monitors. startRecording also calls this, so a
   * restart always begins from an empty m_monitors.
   */
  public synchronized void stopRecording() {
    synchronized(m_monitors) {
      m_assignmentJob.stop();
      // Iterates over a copy of the keys because X_removeMonitor deletes from m_monitors during
      // the loop.
      for(String id : new ArrayList<String>(m_monitors.keySet())) {
        try {
          // Database recording for an id is stopped before its monitor is removed. A failure in
          // either step is printed and the loop goes on to the next id.
          if (this.m_dbRecording.isDatabaseMonitor(id)) {
            m_dbRecording.stopDatabaseRecording(id);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          X_removeMonitor(id);
        }
        catch (EventMonitorException e) {
        	e.printStackTrace();
        }
      }
    }
    X_getMonitorModel().removeMonitorModelListener(this);
    m_jobModel.fireRecordingStopped();
  }

  public synchronized void startRecording(Resolver<IMonitorDefinition> resolver) {
  	// Must run off the Swing event thread, since the start steps below can block.
  	assert !SwingUtilities.isEventDispatchThread();
    stopRecording();
    m_assignmentJob.start();
    X_getMonitorModel().addMonitorModelListener(this);
    // Stored before the loop because X_startRecording resolves each definition through this field.
    m_currentResolver = resolver;
    
    // Ids whose start succeeded. It decides below whether the job model hears that recording
    // started.
    Set<String> recordingStartedIds = new HashSet<String>();
    List<RecordingStudioJobMessage> msgs = new ArrayList<RecordingStudioJobMessage>();
    //activate batch mode in the rules base controller.
    RulesClient rulesClient = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getRulesClient();
    // Rule changes made while the monitors are added are batched and applied by the flush in the
    // finally block, so the flush runs even if the loop throws.
    rulesClient.startBatchModeForRecording();
    try{
      for (Iterator<String> ids = X_getMonitorModel().getEnabledMonitorableIds().iterator(); ids.hasNext();) {
        try{
          String id = ids.next();
          X_startRecording(X_getMonitorModel().getMonitorEntry(id), msgs);
          recordingStartedIds.add(id);
        }catch(StartRecordingFailedException e){
          // the failure has already been added to msgs
        }
        
      }
    }finally{
      try {
        rulesClient.flushAndStopBatchModeForRecording();
      } catch (FlushRuleBaseControllerException e) {
        // A flush failure can name several monitors. Only causes that are EventMonitorExceptions
        // are mapped back to a monitor id.
        for (Throwable exception : e.getExceptions()) {
          if (exception instanceof EventMonitorException) {
						EventMonitorException eventMonitorException = (EventMonitorException) exception;
						String monitorId = eventMonitorException.getEventMonitorEntryId();
            // The message is built from the whole flush exception, not the single cause, so every
            // affected monitor reports the same text.
            RecordingStudioJobMessage message = X_constructErrorMessage(monitorId, e);
            msgs.add(message);
            // Passing disable=true and invalid=true makes the entry both disabled and marked
            // invalid, even though its own start succeeded.
            X_setMonitorValidity(monitorId, true, true);
            recordingStartedIds.remove(monitorId);
          }
        }
      }
      // Nothing is sent when msgs is empty, because X_fireInformationEvent returns early.
      X_fireInformationEvent(RecordingStudioJobInformationEvent.createExeceptionEvent(msgs));
      
      // For example, with three enabled ids, one failed start and one flush failure, one id is
      // left and recording-started still fires. If none are left, it does not fire.
      if(!recordingStartedIds.isEmpty()){
        m_jobModel.fireRecordingStarted();
      }
    }
  }

  
  @Override
  public synchronized void monitorStateModelChanged(MonitorStateModelEvent event) {
    // Synchronized with startRecording, so model changes wait until a full start has finished.
    switch(event.getType()) {
      // ADDED starts recording only when monitoring is enabled for the id, then falls through
      // into ENABLED's start path.
      case MonitorStateModelEvent.ADDED:
        // An added entry that is not enabled is ignored. An enabled one falls through to the start
        // path.
        if(!X_getMonitorModel().isMonitoringEnabled(event.getId())) {
          return;
        }
      case MonitorStateModelEvent.ENABLED:
        MonitorEntry monitorEntry = event.getModel().getMonitorEntry(event.getId());
        // The start is scheduled as a separate job, so this listener returns at once and
        // X_startRecording runs off the event thread.
        X_startRecordingLater(monitorEntry);
        break;
      case MonitorStateModelEvent.REMOVED:
      case MonitorStateModelEvent.DISABLED:
        try {
          // Returns false when the id was not recording. That result is ignored here.
          X_removeMonitor(event.getId());
        } catch (EventMonitorException e) {
          e.printStackTrace();
        }
      default: break;
    }
  }

  /**
   * Background job that starts one entry added or enabled during recording and reports any failure
   * to the information listeners.
   */
  private final class StartRecordingAdditionalEventMonitorJob extends Job {
    private final MonitorEntry m_monitorEntry;

    public StartRecordingAdditionalEventMonitorJob(String name, MonitorEntry monitorEntry) {
      super(name);
      m_monitorEntry = monitorEntry;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      List<RecordingStudioJobMessage> msgs = new ArrayList<RecordingStudioJobMessage>();
      try {
        X_startRecording(m_monitorEntry, msgs); 
      } catch (StartRecordingFailedException e) {
        // the failure has already been added to msgs
      }
      RecordingStudioJobInformationEvent info = RecordingStudioJobInformationEvent.createExeceptionEvent(msgs);
      X_fireInformationEvent(info);
      // Always returns OK. Failures are reported through the information event and the entry's
      // validity instead.
      return Status.OK_STATUS;
    }
  }
  
  private synchronized void X_addMonitor(final MonitorEntry entry, final IMonitorDefinition definition) throws EventMonitorException {
    synchronized (m_monitors) {
      final Collection<? extends ConfiguredMonitorableEventSource> source = definition.getEventSource();
      
      // A definition without event sources cannot record, so it fails with an
      // EventMonitorException. X_startRecording turns that into an error message.
      if(source == null || source.isEmpty()) {
        throw new EventMonitorException(entry.getId(), MessageFormat.format(GHMessages.RecordingStudioJob_unableToCreate, entry.getId()));
      }
      
      for(ConfiguredMonitorableEventSource m: source) {
        // Each source gets a fresh config holding its own saved state followed by the entry's
        // state. This object is the listener, so events reach eventReceived.
        final Config monitorConfig = new SimpleXMLConfig();
        m.saveMonitorState(monitorConfig);
        entry.saveState(monitorConfig);
        m.addMonitor(entry.getId(), monitorConfig, this, m.getInitialDirection(), this.project);
      }
      // The id is recorded only after the loop, so if any source throws, the id is not recorded as
      // recording.
      m_monitors.put(entry.getId(), definition);
    }
  }
  
  /**
   * Returns false for an id that is not recording. Otherwise it returns true only if every
   * source's removeMonitor returned true.
   */
  private boolean X_removeMonitor(String monitorId) throws EventMonitorException {
    synchronized (m_monitors) {
      final IMonitorDefinition src = m_monitors.remove(monitorId);
      if(src != null) {
        m_monitors.remove(monitorId);
        boolean rv=true;
        for(MonitorableEventSource eventSource : src.getEventSource()) {
          // The &= does not stop early: the monitor is removed from every source even after one
          // returns false.
          rv &= eventSource.removeMonitor(monitorId);
        }
        return rv;
      }
      return false;
    }
  }
  
  private void X_startRecording(MonitorEntry entry, List<RecordingStudioJobMessage> msgs) {
  	assert !SwingUtilities.isEventDispatchThread();
  	
  	// Both flags start true so that any exception leaves the entry disabled and invalid. Success
  	// clears disable. A cancelled database start clears only invalid, so the entry is disabled
  	// without being marked invalid.
  	boolean disable = true;
  	boolean invalid = true;
  	
    try {
      final ProblemsModel problems = X_getMonitorModel().getMonitorEntry(entry.getId()).getProblems();
      // Problems from an earlier attempt are cleared before this one can add new ones.
      problems.getAllProblems().clear();

      if (m_dbRecording.isDatabaseMonitor(entry.getId())) {
        if (!m_dbRecording.startDatabaseRecording(entry.getId(), problems)) {
          invalid = false;
          final String message = GHMessages.RecordingStudioJob_recordingWasCancelled;
          throw new StartRecordingFailedException(message, null);
        }
      }

      X_addMonitor(entry, m_currentResolver.resolve(entry.getId()));
      
      disable = false;
    }
    catch(Exception ex) {
      RecordingStudioJobMessage message = X_constructErrorMessage(entry.getId(), ex);
      msgs.add(message);
      throw new StartRecordingFailedException(message.getMessage(), ex);
    }
    finally {
      // Runs on success and on failure, so the model always gets the validity result of this
      // attempt.
      String monitorId = entry.getId();
      X_setMonitorValidity(monitorId, disable, invalid);
    }
  }

  private void X_setMonitorValidity(String monitorId, boolean disable, boolean invalid) {
    // The three outcomes are: disable with invalid means marked invalid then disabled; disable
    // alone means only disabled; no disable means marked valid, with the enabled state left as it
    // is.
    if (disable) {
      //if we are not recording leave it disabled and invalid.
      if(invalid) {
        X_getMonitorModel().fireMonitorValidityEvent(monitorId, false);
      }
      X_getMonitorModel().setEnabledState(monitorId, false);
    }
    else {
      X_getMonitorModel().fireMonitorValidityEvent(monitorId, true);
    }
    
  }

  private void X_startRecordingLater(MonitorEntry monitorEntry) {
    StartRecordingAdditionalEventMonitorJob job = new StartRecordingAdditionalEventMonitorJob(GHMessages.RecordingStudioJob_settingUpEnv, monitorEntry);
    job.schedule();
  }

  private RecordingStudioJobMessage X_constructErrorMessage(String monitorEntryId, Exception ex) {
    String messageString = ExceptionUtils.throwableToString(ex);
    return new RecordingStudioJobMessage(monitorEntryId, messageString, ex);
  }

  private void X_fireInformationEvent(RecordingStudioJobInformationEvent event) {
  	//Nothing to broadcast if there are no messages
  	if(event.getMessageCount() == 0){
  		return;
  	}
  	
		// Listeners are called while holding the list lock, so one listener adding or removing a
		// listener during the callback does not conflict with another thread's change.
		synchronized(m_infoListeners){
			for ( RecordingStudioJobInformationListener l : m_infoListeners) {
				l.recordingStudioJobInformation(event);
			}
		}
		
	}

  private MonitorStateModel X_getMonitorModel() {
    // The model is looked up from the monitor configuration view in the active workbench page. It
    // is cached only once found, so while the view is absent each call tries again and gets null.
    if(m_monitorModel == null) {
      MonitorConfigViewPart view = (MonitorConfigViewPart) PlatformUI.getWorkbench()
          .getActiveWorkbenchWindow().getActivePage().findView( "_com.talnoro.ghTester.recordingstudio.monitorconfigview" );
      if(view != null) {
        m_monitorModel = view.getMonitorStateModel();
      }
    }
    return m_monitorModel;
  }


}
