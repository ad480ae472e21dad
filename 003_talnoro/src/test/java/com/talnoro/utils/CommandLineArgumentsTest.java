/*
 * Parses argument arrays in which each name starts with a dash: names in the second list are flags
 * that stand alone, names in the third list are options that take the next argument as their
 * value, and other names are ignored. merge copies into one line what it lacks from another,
 * except for names in an excluded set.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class CommandLineArgumentsTest {

	/**
	 * interactive is the one flag; project, run and parameterFile each take a value.
	 */
	private static CommandLineArguments parse(final String... args) {
		return new CommandLineArguments(args, Arrays.asList("interactive"), Arrays.asList("project", "run", "parameterFile"));
	}

	@Test
	void flagsAndParametersAreRecognisedByName() {
		final CommandLineArguments cla = parse("-project", "p.ghp", "-interactive", "-unknown", "-run", "A");
		assertTrue(cla.hasFlag("interactive"));
		assertEquals("p.ghp", cla.getOption("project"));
		assertEquals("A", cla.getOption("run"));
		// An unlisted name gives no option, and getOption with a second argument returns that
		// default when the option is absent.
		assertNull(cla.getOption("unknown"));
		assertEquals("env", cla.getOption("environment", "env"));
	}

	@Test
	void mergeFillsOnlyWhatIsMissingAndNotTheExcluded() {
		final CommandLineArguments line = parse("-run", "B");
		// run keeps its own B over the other line's A, project is filled in, and parameterFile
		// stays unset because it is excluded.
		line.merge(parse("-project", "p.ghp", "-run", "A", "-parameterFile", "jobs.txt"), Collections.singleton("parameterFile"));
		assertEquals("B", line.getOption("run"));
		assertEquals("p.ghp", line.getOption("project"));
		assertNull(line.getOption("parameterFile"));
		assertFalse(line.hasFlag("interactive"));
	}

	@Test
	void withoutAListOfFlagsEveryFlagCounts() {
		// With a null flag list any dash name that is not an option counts as a flag;
		// genLibSettings is an option, so it is no flag and takes libs.properties as its value.
		final CommandLineArguments cla = new CommandLineArguments(new String[] { "-silent", "-genLibSettings", "libs.properties" }, null,
				Arrays.asList("genLibSettings"));
		assertTrue(cla.hasFlag("silent"));
		assertFalse(cla.hasFlag("genLibSettings"));
		assertFalse(cla.hasFlag("installer"));
		assertEquals("libs.properties", cla.getOption("genLibSettings"));
	}
}
