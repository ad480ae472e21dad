package com.talnoro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class SimpleXMLConfigTest {

	private static final String AWKWARD = "a \"quoted\" <b> & 'c'\n\tline two\r\u0001\uE000";

	private static SimpleXMLConfig sample() {
		final SimpleXMLConfig root = new SimpleXMLConfig("project");
		root.set("name", "demo");
		root.set("awkward", AWKWARD);
		root.set("my alias", "spaced name");
		root.set("count", 42);
		root.set("stamp", 1234567890123L);
		root.set("enabled", true);
		root.set("unit", TimeUnit.SECONDS);
		final Config environments = root.createNew("environments");
		for (final String id : new String[] { "dev", "test" }) {
			final Config environment = environments.createNew("environment");
			environment.set("id", id);
			environments.addChild(environment);
		}
		root.addChild(environments);
		final Config description = root.createNew("description");
		description.setTextValue("  text kept as written\n" + AWKWARD);
		root.addChild(description);
		return root;
	}

	@Test
	void writeThenReadKeepsTheTree(@TempDir final Path dir) throws Exception {
		final File file = dir.resolve("project.xml").toFile();
		sample().save(file);

		final SimpleXMLConfig read = new SimpleXMLConfig();
		read.load(file);

		assertEquals(sample(), read);
		assertEquals("project", read.getName());
		assertEquals("demo", read.getString("name"));
		assertEquals(AWKWARD, read.getString("awkward"));
		assertEquals("spaced name", read.getString("my alias"));
		assertEquals(42, read.getInt("count", 0));
		assertEquals(1234567890123L, read.getLong("stamp", 0));
		assertTrue(read.getBoolean("enabled", false));
		assertEquals(TimeUnit.SECONDS, read.getEnum(TimeUnit.class, "unit", TimeUnit.DAYS));

		final List<Config> environments = read.getChildrenOf("environments");
		assertEquals(2, environments.size());
		assertEquals("dev", environments.get(0).getString("id"));
		assertEquals("test", environments.get(1).getString("id"));
		assertEquals("  text kept as written\n" + AWKWARD, read.getChild("description").getTextValue());
		assertEquals("", read.getChild("environments").getTextValue());

		// the same document read from bytes and from a string
		final SimpleXMLConfig fromBytes = new SimpleXMLConfig();
		final boolean[] closed = new boolean[1];
		fromBytes.load(new ByteArrayInputStream(read.saveToBytes()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		// the stream may be a zip being read: it stays open
		assertFalse(closed[0]);
		final SimpleXMLConfig fromString = new SimpleXMLConfig();
		fromString.load(fromBytes.toString());
		assertEquals(read.toString(), fromString.toString());

		// equality is by content: what tells a changed resource from its default
		fromString.getChildrenOf("environments").get(1).set("id", "prod");
		assertNotEquals(read, fromString);
	}

	@Test
	void absentOrUnreadableValuesGiveTheDefaults() {
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.set("notANumber", "x");
		config.set("removed", "y");
		config.set("removed", (String) null);

		assertNull(config.getString("missing"));
		assertEquals("fallback", config.getString("missing", "fallback"));
		assertEquals(7, config.getInt("notANumber", 7));
		assertEquals(-1L, config.getLong("missing", -1L));
		assertNull(config.getInteger("missing", null));
		assertTrue(config.getBoolean("notANumber", true));
		assertEquals(TimeUnit.DAYS, config.getEnum(TimeUnit.class, "notANumber", TimeUnit.DAYS));
		assertFalse(config.hasParameter("removed"));
		assertNull(config.getChild("missing"));
		assertTrue(config.getChildrenOf("missing").isEmpty());
	}

	@Test
	void malformedOrMissingDocumentsAreRefused(@TempDir final Path dir) {
		final SimpleXMLConfig config = new SimpleXMLConfig();
		assertThrows(ConfigException.class, () -> config.load("<a><b></a>"));
		assertThrows(ConfigException.class, () -> config.load(""));
		final ConfigException missing = assertThrows(ConfigException.class, () -> config.load(dir.resolve("none.xml").toFile()));
		// Projects tells a missing file from a broken one by this cause
		assertInstanceOf(FileNotFoundException.class, missing.getCause());
	}

	/** A config whose reads are transformed, as TagDataStoreConfig resolves tags. */
	private static final class UpperCaseConfig extends SimpleXMLConfig {
		@Override
		public Config createNew() {
			return new UpperCaseConfig();
		}

		@Override
		protected String getConfigString(final String name, final String defaultValue) {
			final String value = super.getConfigString(name, defaultValue);
			return value == null ? null : value.toUpperCase();
		}
	}

	@Test
	void copiesAndLoadedChildrenAreOfTheTargetsKind() throws Exception {
		final UpperCaseConfig copy = new UpperCaseConfig();
		sample().copyTo(copy);
		assertEquals("DEMO", copy.getString("name"));
		assertEquals("DEV", copy.getChildrenOf("environments").get(0).getString("id"));

		final UpperCaseConfig loaded = new UpperCaseConfig();
		loaded.load(sample().toString());
		assertEquals("TEST", loaded.getChildrenOf("environments").get(1).getString("id"));
	}

	@Test
	void saxDelegateAndDecodeReadWhatWasWritten() throws Exception {
		final byte[] xml = sample().saveToBytes(false);

		final SimpleXMLConfig built = new SimpleXMLConfig();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), (DefaultHandler) built.createSAXDelegate());
		assertEquals(sample().toString(), built.toString());

		final String[] awkward = new String[1];
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(new String(xml, "UTF-8"))), new DefaultHandler() {
			@Override
			public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
				if ("project".equals(qName)) {
					awkward[0] = SimpleXMLConfig.decode(attributes).getValue("awkward");
				}
			}
		});
		assertEquals(AWKWARD, awkward[0]);
	}

	@TypeId("big")
	public static final class Big implements XMLObject {
		long size;

		@Override
		public Config saveState(final Config config) {
			config.set("size", size);
			return config;
		}

		@Override
		public void restoreState(final Config config) {
			size = config.getLong("size", 0);
		}
	}

	@TypeId("small")
	public static final class Small implements XMLObject {
		@Override
		public Config saveState(final Config config) {
			return config;
		}

		@Override
		public void restoreState(final Config config) {
		}
	}

	@Test
	void savedObjectsComeBackAsTheirRegisteredClass() throws Exception {
		Implementations.register(XMLObject.class, new Class[] { Small.class, Big.class });
		final Big big = new Big();
		big.size = 99;
		final SimpleXMLConfig parent = new SimpleXMLConfig();
		ConfigUtils.save(parent, "rollover", big);

		final SimpleXMLConfig read = new SimpleXMLConfig();
		read.load(parent.toString());
		final XMLObject loaded = ConfigUtils.load(XMLObject.class, read.getChild("rollover"));
		assertEquals(99, assertInstanceOf(Big.class, loaded).size);
		assertNull(ConfigUtils.load(XMLObject.class, read.getChild("absent")));
	}
}
