/*
 * Exercises CSVEntityStore in a temporary folder: a change is only accepted after begin,
 * createEntity writes a CSV file whose header starts with NULL, createAttribute adds a header
 * column once per name, and commit leaves no snapshot file.
 */
package com.talnoro.ghTester.datamodel.refactor.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVEntityStoreTest {

	@TempDir
	Path dir;

	@Test
	void entityAndAttributeAreWrittenAsCsvAndCommitDropsTheSnapshot() throws Exception {
		// A file already in the folder, so the store starts on a folder that is not empty.
		Files.write(dir.resolve("Existing.csv"), "NULL\n".getBytes(StandardCharsets.UTF_8));
		CSVEntityStore store = new CSVEntityStore(dir.toString());

		store.begin();
		store.createEntity("Person");
		store.createAttribute("Person", "name");
		store.commit();

		List<String> lines = Files.readAllLines(dir.resolve("Person.csv"), StandardCharsets.UTF_8);
		assertEquals(List.of("NULL,name"), lines);
		// Reading the file back with CSVDataStore proves the header is valid CSV for the reader
		// too.
		CSVDataStore read = new CSVDataStore(dir.resolve("Person.csv").toFile());
		read.read();
		assertArrayEquals(new String[] { "NULL", "name" }, read.getHeader());
		// After commit no file with the snapshot extension may remain in the folder.
		assertEquals(0, dir.toFile().listFiles((File d, String n) -> n.endsWith(CSVEntityStore.SNAPSHOT_EXTENSION)).length);
	}

	@Test
	void anAttributeAddedAgainKeepsTheHeaderWhole() throws Exception {
		CSVEntityStore store = new CSVEntityStore(dir.toString());
		store.begin();
		store.createEntity("Person");
		store.createAttribute("Person", "name");
		// The repeated name adds no second column, while age is still appended after it.
		store.createAttribute("Person", "name");
		store.createAttribute("Person", "age");
		store.commit();

		assertEquals(List.of("NULL,name,age"), Files.readAllLines(dir.resolve("Person.csv"), StandardCharsets.UTF_8));
	}

	@Test
	void anEntityThatExistsIsRefused() throws Exception {
		CSVEntityStore store = new CSVEntityStore(dir.toString());
		store.begin();
		store.createEntity("Person");

		// The file name "Person.csv" is refused as well, since that entity already exists.
		assertThrows(AlreadyExistsException.class, () -> store.createEntity("Person.csv"));
	}

	@Test
	void aChangeBeforeBeginIsRefused() {
		CSVEntityStore store = new CSVEntityStore(dir.toString());

		assertThrows(IllegalStateException.class, () -> store.createEntity("Person"));
		// The refused change must leave the folder empty.
		assertEquals(0, dir.toFile().list().length);
	}
}
