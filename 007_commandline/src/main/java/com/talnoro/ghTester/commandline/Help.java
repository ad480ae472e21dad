/*
 * Implements the help command. With no arguments it prints every registered command id with its
 * overview, sorted case-insensitively. With an argument it prints that command's options, id,
 * arguments and detail text. Each section is gathered into a MaxKeyLengthMap and printed as a
 * key/value block by HelpWriter, and empty option or argument sections are skipped.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.common.commandline.Console;
import com.talnoro.common.commandline.HelpWriter;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.InvalidCommandSyntaxException;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.nls.GHMessages;
import com.talnoro.ghTester.commandline.util.Commands;
import com.talnoro.ghTester.commandline.util.IConfigurationElements;
import com.talnoro.ghTester.commandline.util.Options;
import com.talnoro.licence.Product;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;

public class Help implements Command {

	private void doArguments(Console console, IConfigurationElement command) {
		
		// The LinkedHashMap keeps arguments in the order withArguments visits them.
		final HelpWriter.MaxKeyLengthMap<String> arguments = new HelpWriter.MaxKeyLengthMap<String>(new LinkedHashMap<String, String>());
		
		Commands.withArguments(command, new IConfigurationElements.Processor() {
			public void apply(IConfigurationElement argument) {
				arguments.put(Commands.getName(argument), Commands.getDetail(argument));
			}
		});

		// command arguments
		if (!arguments.isEmpty()) {
			HelpWriter.println(console, GHMessages.Help_Argument );
			HelpWriter.printBlock(console, "    ", arguments.getMaxKeyLength(), " ", arguments);
			console.println();
		}
	}

	private void doDetail(Console console, String id) {

		IConfigurationElement command = Commands.getIConfigurationElementById(id);
		if (command == null) {
			throw new InvalidCommandSyntaxException("no command found with name: " + id);
		}
		
		// command options
		doOptions(console, command);
		
		// command id
		HelpWriter.println(console, MessageFormat.format(GHMessages.Help_CommandID, id));
		console.println();
		
		// command arguments
		doArguments(console, command);
		// command detail
		HelpWriter.println(console, getTextFinal(command));
	}

	private void doOptions(Console console, IConfigurationElement command) {

		final HelpWriter.MaxKeyLengthMap<String> options = new HelpWriter.MaxKeyLengthMap<String>(new LinkedHashMap<String, String>());
		
		Commands.withReferencedOptions(command, new IConfigurationElements.Processor() {
			public void apply(IConfigurationElement option) {
				String ref = Commands.getRef(option);
				boolean optional = Commands.isOptional(option);
				IConfigurationElement definition = Options.getIConfigurationElementByRef(ref);
				// Lists an option only when its definition is marked supported for the product
				// edition that Product reports as running.
				if( (Product.getProduct().isHCL() && Options.isHCLSupported(definition)) 
				|| (!Product.getProduct().isHCL() && Options.isIBMSupported(definition)) ) {
					// The key is the long form plus any short form, so ref timeout with short t
					// gives '--timeout/-t'. The value is the overview plus a cardinality suffix.
					options.put(
						getTextId(ref) + getTextShort(definition), 
						getTextOverview(definition) + getTextCardinality(definition, optional));
				}
			}
		});
		
		// command options
		if (!options.isEmpty()) {
			HelpWriter.println(console, GHMessages.Help_Options);
			HelpWriter.printBlock(console, "    ", options.getMaxKeyLength(), " ", options);
			console.println();
		}
	}
	
	private void doOverviews(Console console) {
		
		// The case-insensitive TreeMap sorts ids alphabetically, and ids that differ only in case
		// share one entry.
		final HelpWriter.MaxKeyLengthMap<String> cmds = new HelpWriter.MaxKeyLengthMap<String>(new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
		
		IConfigurationElements.apply(new IConfigurationElements.Processor() {
		
			public void apply(IConfigurationElement element) {
				String key = Commands.getId(element);
				String value = Commands.getOverview(element);
				cmds.put(key, value);
			}
		}, Commands.getIConfigurationElements());

		HelpWriter.printBlock(console, "", cmds.getMaxKeyLength(), ": ", cmds);
	}

	private String getTextCardinality(IConfigurationElement option, boolean optional) {
		
		// Flags are marked as flags whether optional or not, optional non-flags are marked
		// optional, and required non-flags get no suffix.
		return Options.isFlag(option) ? 
				" (" + GHMessages.Help_Flag + ")" : 
				optional ? " (" + GHMessages.Help_Optional + ")" : "";
	}

	private String getTextFinal(IConfigurationElement command) {
		
		String detail = Commands.getDetail(command);
		// A blank detail falls back to the overview.
		return StringUtils.isNotBlank(detail) ? detail : Commands.getOverview(command);
	}

	private String getTextId(String ref) {
		
		return "--" + ref;
	}

	private String getTextOverview(IConfigurationElement option) {

		String s = Options.getOverview(option);
		// A blank or null overview becomes empty, so the concatenation in doOptions never adds the
		// text 'null'.
		return StringUtils.isNotBlank(s) ? s : "";
	}

	private String getTextShort(IConfigurationElement option) {
		
		String s = Options.getShort(option);
		// The '/-' prefix joins the short form onto the long id, and with no short form the key is
		// just the long id.
		return StringUtils.isNotBlank(s) ? "/-" + s : "";
	}

	public Object invoke(Services services, String id, String[] args) {
		
		// Only the first argument is used, and any further arguments are ignored.
		if (args.length == 0) {
			doOverviews(services.getConsole());
		} else {
			doDetail(services.getConsole(), args[0]);
		}
		return EXIT_OK;
	}
}
