/*
 * Runs one command-line invocation: parses the platform application arguments into options, a
 * command name and positional arguments, then looks up, checks and invokes that command. parseArgs
 * classifies tokens with a small state machine and passes each option token, with the shared
 * iterator, to setOption, which may consume the next token as the option's value. The command
 * reads options and the console through a Services view over the parsed map, and failures become
 * printed messages and return codes.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.common.commandline.Console;
import com.talnoro.common.gui.MainThreadEventPumpApplication;
import com.talnoro.ghTester.commandline.api.InvalidCommandSyntaxException;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.nls.GHMessages;
import com.talnoro.ghTester.commandline.util.Commands;
import com.talnoro.ghTester.commandline.util.IAdaptables;
import com.talnoro.ghTester.commandline.util.IConfigurationElements;
import com.talnoro.ghTester.commandline.util.Options;
import com.talnoro.utils.GogoUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;

public class Application extends MainThreadEventPumpApplication {
	
	/**
	 * Return value of startPortable for any failure other than a command syntax error.
	 */
	private static final Integer INTERNAL_ERROR = new Integer(500);
	
	/**
	 * Command and option definitions are fetched once per instance, when the application object is
	 * constructed.
	 */
	final IConfigurationElement[] COMMANDS = Commands.getIConfigurationElements();
	final Console CONSOLE = new ConsoleImpl(System.out, 80);
	final IConfigurationElement[] OPTIONS = Options.getIConfigurationElements();
	
	/**
	 * Token classifier: options may only come before the command, the first token not starting
	 * with '-' is the command, and every later token is an argument even if it starts with '-'.
	 */
	private enum Processor {
		ARGUMENT { public Processor next(String arg) { return ARGUMENT; }},
		COMMAND { public Processor next(String arg) { return ARGUMENT; }},
		OPTION { public Processor next(String arg) { return arg.startsWith("-") ? OPTION : COMMAND;  }};
		
		public abstract Processor next(String arg);
	}

	/**
	 * Fills the three out-parameters, with name as a one-element array so the command name can be
	 * returned too. Example with a valued option timeout: '--timeout 30 run a -b' stores 30 for
	 * timeout, names the command run, and gives arguments a and -b.
	 */
	private void parseArgs(Map<String, ? super IAdaptable> options, String[] name, final List<? super String> arguments) {

		Processor p = Processor.OPTION;
		Iterator<String> tokens = Arrays.asList(Platform.getApplicationArgs()).iterator();
		while (tokens.hasNext()) {

			String token = tokens.next();
			// The state advances before the switch, so a value token that setOption pulls from the
			// iterator never passes through the classifier.
			p = p.next(token);
			
			switch (p) {

			case ARGUMENT:
				arguments.add(token);
				// don't break - don't visit options
				continue;
				
			case COMMAND:
				name[0] = token;
				// don't break - don't visit options
				continue;
				
			case OPTION:
				// accept later
				break;
			}
			
			setOption(token, tokens, options);
		}
		
		if (name[0] == null) {
			throw new InvalidCommandSyntaxException("no command was given; try 'help' for a list of commands.");
		}
	}

	private void setOption(String token, Iterator<String> tokens, Map<String, ? super IAdaptable> target) {

		IConfigurationElement option = null;
		
		// A '--' token is matched against option ids, and any other '-' token against short names.
		if (isOption(token)) {
			option = Options.getIConfigurationElementById(OPTIONS, token.substring(2));
		} else {
			option = Options.getIConfigurationElementByShort(OPTIONS, token.substring(1));
		}
		
		if (option == null) {
			throw new InvalidCommandSyntaxException("unknown option: " + token);
		}
		
		if (Options.isFlag(option)) {
			Options.set(target, option, IAdaptables.TRUE);
		} else {
			try {
				String value = tokens.next();
				// A value starting with '--', or a command id as the last token, counts as an
				// omitted value: for a valued option file, '--file run' is rejected, while '--file
				// run x' takes run as the value and x as the command.
				if (isOption(value) || (isCommand(value) && !tokens.hasNext())) {
					throw new InvalidCommandSyntaxException("missing value for option: " + token);
				}
				Options.set(target, option, IAdaptables.newInstance(value));
			} catch (NoSuchElementException e) {
				throw new InvalidCommandSyntaxException("incomplete command or command misidentified as a option");
			}
		}
	}
	
	private boolean isOption(String value) {
		return value.startsWith("--");
	}
	
	private boolean isCommand(String value) {
		if (Commands.getIConfigurationElementById(COMMANDS, value) != null) {
			return true;
		}
		return false;
	}

	@Override
	public Object startPortable(IApplicationContext context) throws Exception {
        GogoUtils.stopGogo(500L);
		System.setProperty("eclipse.exitdata", "");
		
		try {
			final Map<String, IAdaptable> options = new HashMap<String, IAdaptable>();
			final String[] name = new String[1];
			final List<String> arguments = new ArrayList<String>(Platform.getApplicationArgs().length);

			parseArgs(options, name, arguments);

			IConfigurationElement config = Commands.getIConfigurationElementById(COMMANDS, name[0]);

			if (config == null) {
				throw new InvalidCommandSyntaxException("no command found with name: " + name[0]);
			}
			// The required check runs first, so missing flags are already stored as false before
			// the command reads them. The valid check only prints warnings and never stops the
			// command.
			verifyRequiredOptionsPresent(config, options);
			verifyValidOptionsPresent(config, options);

			return Commands.getInstance(config).invoke(new Services() {

				@Override
				public <T> T getOption(String id, Class<T> type) {
					// Options absent from the map, such as optional ones not given, yield null,
					// and present ones are adapted to the requested type.
					IAdaptable adaptable = options.get(id);
					if(adaptable != null) {
						return type.cast(adaptable.getAdapter(type));
					}
					return null;
				}

				@Override
				public Console getConsole() {
					return Application.this.CONSOLE;
				}
			}, name[0], arguments.toArray(new String[arguments.size()]));

		} catch (InvalidCommandSyntaxException e) {
			CONSOLE.println(e.getMessage());
			return InvalidCommandSyntaxException.RETURN_CODE;

		} catch (Throwable e) {
			CONSOLE.printStackTrace(e);
			return INTERNAL_ERROR;
		}
	}

	static final String NO_COMMAND_FOUND_FOR_NAME = "no command found with name: ";

	public void stop() {
		// nothing to stop
	}
	
	/**
	 * Handles each option the command references that was not given and is not optional. A
	 * non-flag aborts with a syntax error, and a flag is stored as false.
	 */
	private void verifyRequiredOptionsPresent(final IConfigurationElement command, final Map<String, ? super IAdaptable> options) {
		
		Commands.withReferencedOptions(command, new IConfigurationElements.Processor() {

			public void apply(IConfigurationElement option) {
				
				final String ref = Commands.getRef(option);
				
				if (!options.containsKey(ref) && !Commands.isOptional(option)) {
					
					IConfigurationElement config = Options.getIConfigurationElementByRef(OPTIONS, ref);
					if (!Options.isFlag(config)) {
						throw new InvalidCommandSyntaxException("required option is missing: " + Options.getId(config));
					}
					
					// default all flags to false
					Options.set(options, config, IAdaptables.FALSE);
				}
			}
		});
	}
	
	/**
	 * Collects the refs of the command's referenced options and prints a localised warning for
	 * each parsed option outside them, while parsing still succeeds.
	 */
	private void verifyValidOptionsPresent(final IConfigurationElement command, final Map<String, ? super IAdaptable> options) {
		final List<String> validOptions = new ArrayList<String>();
		Commands.withReferencedOptions(command, new IConfigurationElements.Processor() {
			public void apply(IConfigurationElement option) {
				validOptions.add(Commands.getRef(option));
			}
		});		
		
		for (String option: options.keySet()) {
			if (!validOptions.contains(option)) {
				String message = MessageFormat.format(GHMessages.Application_unrecognisedOption, option);
				CONSOLE.println(message);
			}
		}
	}
}
