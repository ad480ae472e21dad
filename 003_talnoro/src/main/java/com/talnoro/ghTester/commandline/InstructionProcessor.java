/*
 * Receives instructions polled from the server and applies each command to the workspace model.
 * onReceived accepts only Instruction objects, runs every command through processCommand, then
 * triggers the status sender once. processCommand dispatches on the command type with an
 * AgentSwitch. A start request is converted into a run target, a property map, a behaviour list
 * and pass-through settings, then handed to model.startTask. Stop, close, reset-metrics and
 * set-properties each map onto a model call. Compilation errors from failed starts are forwarded
 * to the server log through the RTCP system client.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.commandline.remoteworkspace.JobInfo;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.gui.CompilationFailureJob;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.licence.LicenceUnavailableException;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.greenhat.vie.comms.deployment1.Event;
import com.greenhat.vie.comms.deployment1.PassThroughBehaviourProperties;
import com.greenhat.vie.comms.logger.Logger.LogEvent;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms1.agent.BehaviourParameter;
import com.greenhat.vie.comms1.agent.CloseProject;
import com.greenhat.vie.comms1.agent.Command;
import com.greenhat.vie.comms1.agent.Instruction;
import com.greenhat.vie.comms1.agent.Property;
import com.greenhat.vie.comms1.agent.ResetMetrics;
import com.greenhat.vie.comms1.agent.SetProperties;
import com.greenhat.vie.comms1.agent.StartTask;
import com.greenhat.vie.comms1.agent.StopTask;
import com.greenhat.vie.comms1.agent.util.AgentSwitch;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.icu.text.MessageFormat;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.agents.AgentCommandPoller;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

public class InstructionProcessor implements AgentCommandPoller.Callback {
	
	private static final Logger log = LoggerFactory.getLogger(InstructionProcessor.class.getName());

	/**
	 * Non-null marker that every case handler below returns; processCommand discards the result of
	 * doSwitch.
	 */
	private final Object FOUND = new Object();
	
	private final WorkspaceModel model;
	private final StatusSender statusSender;
	private final RTCPClientManager rtcpClientManager;
	
	public InstructionProcessor(WorkspaceModel model, StatusSender statusSender, RTCPClientManager rtcpClientManager) {
		this.model = model;
		this.statusSender = statusSender;
		this.rtcpClientManager = rtcpClientManager; 
	}

	@Override
	public void onReceived(EObject obj) {
		// Anything other than an Instruction is only logged, so no command runs and no status is
		// sent.
		if(obj instanceof Instruction) {
			List<Command> commands = ((Instruction)  obj).getCommands();
			// An empty instruction returns early, so the status sender is not run.
			if(commands.isEmpty()) {
				return;
			}
			
			for(Command command : commands) {
				processCommand(command);
			}

			// Status is sent once after all commands rather than per command; an exception
			// escaping processCommand skips it.
			statusSender.run();
		} else {
			log.log(Level.ERROR, "Incorrect instruction object recevied: "+ obj);
		}
	}
	
	protected void processCommand(Command command) {
		// A new switch is built for each command, and doSwitch below calls the case method that
		// matches the command's type.
		AgentSwitch<Object> commandSwitch = new AgentSwitch<Object>() {
			@Override
			public Object caseStartTask(StartTask object) {
				log.log(Level.DEBUG, "Received request to start "+object.getUuid());
				List<Property> propertyList = object.getProperties();
				Map<String, Object> properties = new HashMap<String, Object>();
				// A property whose name repeats overwrites the earlier value in the map.
				for(Property prop : propertyList) {
					properties.put(prop.getName(), prop.getValue());
				}

				// Behaviours keep the order they arrive in; the same list is later attached to the
				// task status.
				List<BehaviourConfig> behaviours = new LinkedList<BehaviourConfig>();
				for (BehaviourParameter behaviour : object.getBehaviourParameters()) {
					String behaviourName = behaviour.getBehaviourName();
					String parameterName = behaviour.getParameterName();
					String parameterValue = behaviour.getParameterValue();
					
					BehaviourConfig behaviourConf = new BehaviourConfig(behaviourName, parameterName, parameterValue);
					behaviours.add(behaviourConf);
				}
				
				// This runs before the try block, so a conversion failure propagates out of
				// onReceived and the remaining commands in the instruction are skipped.
				Map<String, PassThroughProperties> passThroughs = convertEvents(object.getEvents());
				
				ObjectCommunicatorImpl.SecurityToken securityToken;
				// The token is wrapped only when present; null makes the status reporter leave the
				// task's token unset.
				if(object.getSecurityToken() != null) {
					securityToken = new ObjectCommunicatorImpl.SecurityToken(object.getSecurityToken());
				} else {
					securityToken = null;
				}
				String taskInstanceId = object.getTaskInstanceId();
                try {
                
                    RunTarget runTarget = new RunTargetEnvironmentDecorator(new PatternRunTarget(object.getUuid()), object.getEnvironmentName()); //consider all executions from the Controller as patterns by default.
                    model.startTask(runTarget, 
                                    properties, 
                                    createCompilationErrorLogger(object.getTaskInstanceId()), 
                                    null, 
                                    taskInstanceId, 
                                    behaviours, 
                                    passThroughs, 
                                    securityToken,
                                    JobInfo.defaultStatusReporter().andThen((job, task) -> {
                                        // Runs after the default reporter and stamps each reported
                                        // task with the group, instance id, optional token and
                                        // behaviours from this request.
                                        task.setGroup(object.getGroup());
                                        task.setTaskInstanceId(taskInstanceId);
                                        if(securityToken != null) {
                                            task.setSecurityToken(securityToken.securityToken);
                                        }
                                        BehaviourConfig.addBehaviours(task, behaviours);
                                    }));
                } catch(PatternRunTargetException e) {
                    log.log(Level.ERROR, e, "Failed to start task");
                    // Each failure path reports the job as failed under the request's uuid and
                    // instance id instead of rethrowing, so later commands in the instruction
                    // still run.
                    model.reportJobFailed(object.getUuid(), taskInstanceId, GHMessages.InstructionProcessor_failedToLocateResource);
                } catch (NoClassDefFoundError e) {
                    log.log(Level.ERROR, e, "Failed to start task");
                    model.reportJobFailed(object.getUuid(), taskInstanceId, GHMessages.InstructionProcessor_failedToLoadClass);
                } catch(LicenceUnavailableException e) {
                    log.log(Level.ERROR, e, "Failed to start task");
                    String msg = e.getLocalizedMessage();
                    // A null or blank licence message is replaced by a pointer to the agent logs
                    // before it is formatted into the licensing error.
                    if(msg == null || msg.trim().isEmpty()) {
                        msg = GHMessages.InstructionProcessor_seeAgentLogs;
                    }
                    model.reportJobFailed(object.getUuid(), taskInstanceId, MessageFormat.format(GHMessages.InstructionProcessor_licensingError, msg));
                } catch(Throwable t) {
                    // Catching Throwable also takes Errors, so any failure inside startTask ends
                    // as a failed-job report.
                    log.log(Level.ERROR, t, "Failed to start task");
                    model.reportJobFailed(object.getUuid(), taskInstanceId, GHMessages.InstructionProcessor_taskFailed);
                }
				// FOUND is returned whether or not the start succeeded.
				return FOUND;
			}
			
			// Builds one listener per task that turns the compile errors of a failed
			// CompilationFailureJob into ERROR log events tagged with the task instance id.
			private JobStatusListener createCompilationErrorLogger(String taskId) {
				JobStatusListener listener = new JobStatusListener() {
					// The flag is set on the first FAILED state even when the job is not a
					// CompilationFailureJob, so later failures send nothing.
					private boolean alreadyLogged = false;
					@Override
					public void jobStateChanged(ILaunch job, JobPhase phase, JobState oldState, JobState newState) {
						if(!alreadyLogged) {
							// compilation errors are only reported on the first change to FAILED
							if(newState == JobState.FAILED) {
								alreadyLogged = true;
								if(job instanceof CompilationFailureJob) {
									((CompilationFailureJob)job).getCompileErrors().forEach(e ->{
										// Each compile error becomes its own event, timestamped
										// when it is built and sourced from the agent.
										LogEvent.Builder builder = LogEvent.newBuilder()
											.setCreated(System.currentTimeMillis())
											.setLevel(LogEvent.Level.ERROR)
											.setSourceType(LogEvent.SourceType.AGENT)
											.setMessage(e.getReport())
											.setSourceId(taskId);
										
										// If the local address cannot be resolved, the event is
										// still sent, only without a source host.
										try {
											builder.setSourceHost(InetAddress.getLocalHost().getHostAddress());
										} catch (UnknownHostException ex) {
											log.log(Level.ERROR, "Unable to determine host ip address");
										}
										
										rtcpClientManager.getSystemClient().logToServer(builder.build());
									});
								}
							}
						}
					}
				};
				return listener;
			}

			@Override
			public Object caseStopTask(StopTask object) {
				log.log(Level.DEBUG, "Received request to stop "+object.getId());
				model.stopTask(object.getId());
				return FOUND;
			}

			@Override
			public Object caseCloseProject(CloseProject object) {
				// Status goes out right after closing, and onReceived sends it again once the
				// remaining commands have run.
				model.close();
				statusSender.run();
				return FOUND;
			}

			@Override
			public Object caseResetMetrics(ResetMetrics object) {
				// The metric name list is copied into an array of exactly its size for the model
				// call.
				model.resetMetrics(object.getTaskId(), object.getMetricNames().toArray(new String[object.getMetricNames().size()]));
				return FOUND;
			}

			@Override
			public Object caseSetProperties(SetProperties object) {
				List<Property> propertyList = object.getProperties();
				// This uses the same name-to-value conversion as start requests, so repeated names
				// keep the last value.
				Map<String, Object> properties = new HashMap<String, Object>();
				for(Property prop : propertyList) {
					properties.put(prop.getName(), prop.getValue());
				}
				model.setProperties(object.getTaskId(), properties);
				return FOUND;
			}
		};
		
		commandSwitch.doSwitch(command);
	}

	private Map<String, PassThroughProperties> convertEvents(List<Event> events) {
		// The result is keyed by event uuid, so a repeated uuid keeps only the last event's
		// settings.
		Map<String, PassThroughProperties> passThroughs = new HashMap<String, PassThroughProperties>();
		
		for(Event event : events) {
			PassThroughProperties pass = new PassThroughProperties(event.getPassThrough().getTransportType());
			// Behaviour enums are mapped by constant name; valueOf throws if the local enum has no
			// constant with that name.
			pass.setBehaviour(PassThroughBehaviour.valueOf(event.getPassThrough().getBehaviour().name()));
			
			for(PassThroughBehaviourProperties prop : event.getPassThrough().getProperties()) {
				// A fresh config for each behaviour entry collects its name/value pairs, which are
				// then loaded into that behaviour's properties on the pass-through.
				SimpleXMLConfig config = new SimpleXMLConfig();
				
				for(com.greenhat.vie.comms.deployment1.Property p : prop.getProperties()) {
					config.set(p.getName(), p.getValue());
				}
				
				pass.getBehaviourProperties(PassThroughBehaviour.valueOf(prop.getBehaviour().name())).load(config);
			}
			passThroughs.put(event.getUuid(), pass);
		}
		return passThroughs;
	}
}
