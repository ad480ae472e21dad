package com.greenhat.vie.comms1.agent;


/** Stops a task. */
public interface StopTask extends Command {
	int getId();
}
