package com.talnoro.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parsed command-line arguments: flags ("-name") and parameters ("-name value"). Only the names
 * given as valid are recognised; other arguments are ignored. With no list of valid flags, every
 * "-name" that is not a parameter counts as a flag. A later value of a parameter
 * replaces an earlier one.
 */
public class CommandLineArguments {

	private final String[] m_args;
	private final Set<String> m_flags = new LinkedHashSet<String>();
	private final Map<String, String> m_options = new LinkedHashMap<String, String>();

	/**
	 * @param args the arguments as given
	 * @param validFlags names of the flags, without the leading '-' (null for any)
	 * @param validParameters names of the parameters that take a value (null for none)
	 */
	public CommandLineArguments(final String[] args, final Collection<String> validFlags, final Collection<String> validParameters) {
		m_args = args == null ? new String[0] : args.clone();
		final Collection<String> params = validParameters == null ? Collections.<String>emptySet() : validParameters;
		for (int i = 0; i < m_args.length; i++) {
			final String arg = m_args[i];
			if (arg == null || !arg.startsWith("-")) {
				continue;
			}
			final String name = arg.substring(arg.startsWith("--") ? 2 : 1);
			if (params.contains(name) && i + 1 < m_args.length) {
				m_options.put(name, m_args[++i]);
			} else if (validFlags == null || validFlags.contains(name)) {
				m_flags.add(name);
			}
		}
	}

	/** The arguments as given. */
	public String[] getCommandLineArguments() {
		return m_args.clone();
	}

	public boolean hasFlag(final String name) {
		return m_flags.contains(name);
	}

	/** The value of the parameter, or null when it is not given. */
	public String getOption(final String name) {
		return m_options.get(name);
	}

	/** The value of the parameter, or {@code defaultValue} when it is not given. */
	public String getOption(final String name, final String defaultValue) {
		final String value = m_options.get(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * Adds the flags and parameters of {@code base} that these arguments do not set, except the
	 * parameters named in {@code excluded}.
	 */
	public void merge(final CommandLineArguments base, final Collection<String> excluded) {
		m_flags.addAll(base.m_flags);
		for (final Map.Entry<String, String> e : base.m_options.entrySet()) {
			if (!excluded.contains(e.getKey()) && !m_options.containsKey(e.getKey())) {
				m_options.put(e.getKey(), e.getValue());
			}
		}
	}
}
