package com.talnoro.tools;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the command registered for each message received.
 */
public class CommandProcessor {

	private static final Logger LOGGER = Logger.getLogger(CommandProcessor.class.getName());

	private final Map<String, Command> m_commands;

	/**
	 * @param commands the commands by command word; the map is used, not copied
	 */
	public CommandProcessor(Map<String, Command> commands) {
		m_commands = commands;
	}

	public void addCommand(String commandKey, Command command) {
		m_commands.put(commandKey, command);
	}

	public void removeCommand(String commandKey) {
		m_commands.remove(commandKey);
	}

	/**
	 * Validates the message's arguments and runs its command. A message without a registered
	 * command, or whose command fails, is logged and dropped.
	 */
	public void process(Message message) {
		Command command = m_commands.get(message.getCommand());
		if (command == null) {
			LOGGER.log(Level.WARNING, "No command for the message " + message);
			return;
		}
		try {
			String[] arguments = message.getArguments();
			command.validateArguments(arguments);
			command.execute(message.getCommand(), arguments);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "The command of the message " + message + " failed", e);
		}
	}
}
