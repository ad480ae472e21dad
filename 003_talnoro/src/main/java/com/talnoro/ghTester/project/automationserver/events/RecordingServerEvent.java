/*
 * Pairs a rule id with a RecordedEvent; the no-argument constructor leaves both null for later
 * setting.
 */
package com.talnoro.ghTester.project.automationserver.events;

public class RecordingServerEvent {

	private String ruleId;
	private RecordedEvent recordedEvent;

	public RecordingServerEvent(){
	}

	/**
	 * Stores both references as given, with no null checks, so either field may still be null.
	 */
	public RecordingServerEvent(String ruleId, RecordedEvent recordedEvent){
		this.ruleId = ruleId;
		this.recordedEvent = recordedEvent;
	}

	public String getRuleId() {
		return this.ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public RecordedEvent getRecordedEvent() {
		return this.recordedEvent;
	}

	public void setRecordedEvent(RecordedEvent recordedEvent) {
		this.recordedEvent = recordedEvent;
	}
}
