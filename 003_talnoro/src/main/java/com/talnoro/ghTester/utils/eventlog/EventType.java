/*
 * Lists event types with a numeric id and a display label; fromId maps a raw id back to its
 * constant.
 */
package com.talnoro.ghTester.utils.eventlog;

public enum EventType {
	Success(0, "Success"),
	Error(1, "Error"),
	Warning(2, "Warning"),
	Information(4, "Information"),
	AuditSuccess(8, "Audit Success"),
	AuditFailure(16, "Audit Failure");
	
	private int id;
	private String name;
	
	private EventType(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	 
	public String getName() {
		return name;
	}
	
	/**
	 * An id of 1, or any id not listed here, such as 3 or 32, falls through the switch and returns
	 * Error.
	 */
	public static EventType fromId(int id) {
		switch (id) {
			case 0: return Success;
			case 2: return Warning;
			case 4: return Information;
			case 8: return AuditSuccess;
			case 16: return AuditFailure;
		}
		return Error;
	}
}
