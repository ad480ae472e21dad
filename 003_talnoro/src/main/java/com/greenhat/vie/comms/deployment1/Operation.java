package com.greenhat.vie.comms.deployment1;


/** An operation of a service component. */
public interface Operation extends Stubable {
	void setName(String value);

	void setUuid(String value);
}
