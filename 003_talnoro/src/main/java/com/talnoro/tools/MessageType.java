package com.talnoro.tools;

/**
 * The commands sent between the workbench and the tools application.
 */
public enum MessageType {
	/** the tools application has started */
	APP_STARTED("appStarted"),
	/** the tools application is closing */
	CLOSING("closing"),
	/** the project's files changed: refresh them */
	REFRESH("refresh"),
	/** save every dirty resource */
	SAVE_ALL("saveAll"),
	/** a wizard started with START_NEW_WIZARD has finished */
	WIZARD_FINISHED("wizardFinished"),
	/** a project has been fetched from source control */
	FETCHED_PROJECT("fetchedProject"),
	/** open a file of a project */
	OPEN_FILE("openFile"),
	/** start a wizard */
	START_NEW_WIZARD("startNewWizard"),
	/** open a data model */
	OPEN_MODEL("openModel"),
	/** synchronise a project */
	SYNC_PROJECT("syncProject"),
	/** the workbench has unsaved changes */
	DIRTY("dirty"),
	/** the workbench has no unsaved changes */
	CLEAN("clean"),
	/** stop the tools application */
	STOP("stop");

	private final String m_command;

	private MessageType(String command) {
		m_command = command;
	}

	/**
	 * @return the command word sent as the first part of a message
	 */
	public String getCommand() {
		return m_command;
	}
}
