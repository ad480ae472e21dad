package com.greenhat.vie.comms1.agent;


/** Closes the engine's project. */
public interface CloseProject extends Command {
}
