/*
 * Checks that StubPublishConfigFileParser reads a publishStubs XML file into
 * StubPublishConfigurationFileData, including both version elements and the nested stub filter,
 * and that an element it does not know is refused with StubPublishConfigFileParseException.
 */
package com.talnoro.ghTester.commandline.command.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StubPublishConfigFileParserTest {

	@TempDir
	Path dir;

	@Test
	void anOptionsFileIsReadWithItsVersionsAndStubFilter() throws Exception {
		Path file = dir.resolve("publish.xml");
		// The major version is given only as an increment flag and the minor version as a value,
		// so both forms are read.
		Files.writeString(file, "<publishStubs><serverUrl>https://localhost/</serverUrl><domain>D</domain>"
				+ "<majorVersion increment=\"true\"/><minorVersion>3</minorVersion><stubFilter><component name=\"C\">"
				+ "<operation name=\"O\"><stub name=\"S\"/></operation></component></stubFilter></publishStubs>");

		StubPublishConfigurationFileData data = StubPublishConfigFileParser.parseConfigFile(file.toString());

		assertEquals("https://localhost/", data.getServerUrl());
		assertEquals("D", data.getDomain());
		assertTrue(data.getMajorVersion().isIncrement());
		assertEquals("3", data.getMinorVersion().getValue());
		PublishStubFilterConfigurationData filter = data.getStubFilters().iterator().next();
		// Follows the filter from component through operation to the name of its only stub.
		assertEquals("S", filter.getComponents().iterator().next().getOperations().iterator().next().getStubNames().iterator().next().getName());
	}

	@Test
	void anUnknownElementIsRefused() throws Exception {
		Path file = dir.resolve("publish.xml");
		// colour is not an element the parser knows.
		Files.writeString(file, "<publishStubs><colour>red</colour></publishStubs>");

		assertThrows(StubPublishConfigFileParser.StubPublishConfigFileParseException.class,
				() -> StubPublishConfigFileParser.parseConfigFile(file.toString()));
	}
}
