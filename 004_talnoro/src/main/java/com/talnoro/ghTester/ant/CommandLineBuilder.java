package com.talnoro.ghTester.ant;

import com.talnoro.ini.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Builds the argument array for Ant's Execute. The application path always comes first, then each
 * flag and value pair whose value is non-null, then the program args, and the VM args last. A
 * setter never called leaves its flag out.
 */
class CommandLineBuilder {

	private static final String VMARGS = "-vmargs";
	private static final String LICENCE = "-licence";
	private static final String PARAMETER_FILE = "-parameterFile";
	private static final String RESULTS_SERVER_LOGGING = "-resultsServerLogging";
	private static final String INPUT = "-input";
	private static final String OUTPUT = "-output";
	private static final String SECURITY_TOKEN = "-securityToken";
	
	private final String applicationPath;
	private String licence;
	private String resultServerLogging;
	private String parameterFilePath;
	private String input;
	private String output;
	private Map<String, String> programArgs;
	private List<String> scriptArgs;
	private File file;
	private String securityToken;

	/**
	 * Mandatory constructor for code clarity. 
	 * @param applicationFile the location of the application
	 */
	public CommandLineBuilder(File applicationFile) {
		// Resolved to an absolute path here, so the launcher is found whatever working directory
		// the process is given later.
		this.applicationPath = applicationFile.getAbsolutePath();
	}

	public CommandLineBuilder withLicence(String licence) {
		this.licence = licence;
		return this;
	}

	public CommandLineBuilder withResultsServerLogging(String resultServerLogging) {
		this.resultServerLogging = resultServerLogging;
		return this;
	}
	
	public CommandLineBuilder withParameterFile(File parameterFile) {
		this.parameterFilePath = parameterFile.getAbsolutePath();
		return this;
	}

	public CommandLineBuilder withInput(String input) {
		this.input = input;
		return this;
	}

	public CommandLineBuilder withOutput(String output) {
		this.output = output;
		return this;
	}

	public CommandLineBuilder withProgramArgs(Map<String,String> args) {
		programArgs = args;
		return this;
	}
	
	/**
	 * Set a list of VM args to be written to the application.ini file
	 * 
	 * @param args			The VM args
	 * @param ini			The application.ini file
	 * 
	 * @return this
	 */
	public CommandLineBuilder withVmArgs(List<String> args, File ini) {
		this.scriptArgs = args;
		this.file = ini;
		return this;
	}
	
	public CommandLineBuilder withSecurityToken(String securityToken) {
		this.securityToken = securityToken;
		return this;
	}
	
	public String[] build() {
		final List<String> args = new ArrayList<String>();

		args.add(applicationPath);

		if (licence != null) {
			args.add(LICENCE);
			args.add(licence);
		}
		
		if (resultServerLogging != null) {
			args.add(RESULTS_SERVER_LOGGING);
			args.add(resultServerLogging);
		}
		
		if (parameterFilePath != null) {
			args.add(PARAMETER_FILE);
			args.add(parameterFilePath);
		}
		
		if (input != null) {
			args.add(INPUT);
			args.add(input);
		}
		
		if (output != null) {
			args.add(OUTPUT);
			args.add(output);
		}
		
		if (securityToken != null) {
			args.add(SECURITY_TOKEN);
			args.add(securityToken);
		}

		int programArgsIndex = args.size();

		// A null or empty list adds nothing, not even the "-vmargs" flag.
		if (scriptArgs != null && !scriptArgs.isEmpty()) {
			args.add(VMARGS);
			
			// Now check to see if we can update the application.ini file.
			// If we cannot, for instance on OSX the ini is located within the app folder, then
			// write the vm args on the command line.
			if (file != null && file.exists()) {
				// Each supplied arg is added to the ini. The ini's whole JVM argument list, read
				// back afterwards, is what goes on the command line, not only the supplied args.
				IniFile iniFile = new IniFile(file);
				for (String arg : scriptArgs) iniFile.addJvmArgument(arg);
				args.addAll(iniFile.getJvmArguments());
			} else {
				args.addAll(scriptArgs);
			}
					
		}
		
		// These follow the map's iteration order. A null value emits the key alone, as a bare
		// switch.
		if (programArgs != null) {
			Set<Entry<String, String>> entrySet = programArgs.entrySet();
			for (Entry<String, String> e : entrySet) {
				args.add(programArgsIndex++, e.getKey());
				if (e.getValue() != null) {
					args.add(programArgsIndex++, e.getValue());
				}
			}
		}

		return args.toArray(new String[args.size()]);
	}
	
}
