/*
 * A plain bean that groups a called script's SimpleEvent list with the script's name, a parent
 * identifier and an iteration identifier. Each accessor only reads or assigns its field.
 */
package com.ibm.rational.test.lt.report.moeb.unifiedreport;

import java.util.List;

/** The container of the events of a called script, under its parent event and iteration. */
public class CallScriptEvent {

	/**
	 * Null until setEvent is called. The list is kept by reference, so later changes to it show
	 * through getEvent.
	 */
	private List<SimpleEvent> event;
	private String calledScriptName;
	private String parent;
	private String iterId;

	public List<SimpleEvent> getEvent() {
		return event;
	}

	public void setEvent(List<SimpleEvent> event) {
		this.event = event;
	}

	public String getCalledScriptName() {
		return calledScriptName;
	}

	public void setCalledScriptName(String calledScriptName) {
		this.calledScriptName = calledScriptName;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getIterId() {
		return iterId;
	}

	public void setIterId(String iterId) {
		this.iterId = iterId;
	}
}
