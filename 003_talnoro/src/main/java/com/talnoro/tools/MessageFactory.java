/*
 * Each factory method puts a command string from MessageType first in a new string array, followed
 * by any arguments, and wraps that array in a Message.
 */
package com.talnoro.tools;

/**
 * Builds the messages the workbench sends to the tools application.
 */
public final class MessageFactory {

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private MessageFactory() {
	}

	public static Message createStopMessage() {
		return new Message(new String[] { MessageType.STOP.getCommand() });
	}

	/**
	 * The array order is command, project name, project path, model path, and the arguments go in
	 * as given without any checks.
	 */
	public static Message createOpenModelMessage(String projectName, String projectPath, String modelPath) {
		return new Message(new String[] { MessageType.OPEN_MODEL.getCommand(), projectName, projectPath, modelPath });
	}

	public static Message createSyncProjectMessage(String projectName, String projectPath) {
		return new Message(new String[] { MessageType.SYNC_PROJECT.getCommand(), projectName, projectPath });
	}

	public static Message createDirtyMessage() {
		return new Message(new String[] { MessageType.DIRTY.getCommand() });
	}

	public static Message createCleanMessage() {
		return new Message(new String[] { MessageType.CLEAN.getCommand() });
	}
}
