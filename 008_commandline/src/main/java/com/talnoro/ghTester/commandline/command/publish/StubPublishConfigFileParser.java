/*
 * Reads a stub publish configuration XML file into StubPublishConfigurationFileData with Castor,
 * using a mapping file loaded from this class's package. Every failure, including a blank path, is
 * thrown as the nested checked exception with a message meant for the user. Mapping, unmarshalling
 * and unexpected errors are logged before rethrowing.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.InputSource;

public class StubPublishConfigFileParser {
	private static final String MAPPING_FILE_LOCATION = "publishStubsMapping.xml";
	private static final Logger logger = Logger.getLogger(StubPublishConfigFileParseException.class.getName());

	public static StubPublishConfigurationFileData parseConfigFile(String filePath) throws StubPublishConfigFileParseException{
		// A null or blank path is rejected before any mapping or file work.
		if(StringUtils.isBlankOrNull(filePath)) {
			throw new StubPublishConfigFileParseException("The publish stubs configuration file could not be read as the path to the file was not specified.");
		}

		try{

			// The name has no leading slash, so the resource is resolved relative to this class's
			// package.
			InputSource is = new InputSource(StubPublishConfigFileParser.class.getResourceAsStream(MAPPING_FILE_LOCATION));
			XMLContext context = new XMLContext();
			Mapping mapping = new Mapping(StubPublishConfigFileParser.class.getClassLoader());
			mapping.loadMapping(is);
			context.addMapping(mapping);

			Unmarshaller unmarshaller = context.createUnmarshaller();
			// Together with the next line, unmarshalling fails on unknown attributes or elements
			// instead of skipping them.
			unmarshaller.setIgnoreExtraAttributes(false);
			unmarshaller.setIgnoreExtraElements(false);

			// The cast relies on the mapping binding the root element to this class; any other
			// type ends in the generic catch below.
			StubPublishConfigurationFileData config = (StubPublishConfigurationFileData) unmarshaller.unmarshal(new InputSource(new FileReader(filePath)));
			return config;
		} catch(MappingException e){
			logger.log(Level.SEVERE, "Could not associate mapping file with XMLContext. Stub publishing via config file will always fail.", e);
			throw new StubPublishConfigFileParseException("Unexpected error when preparing to read the publish stubs configuration file.", e);
		} catch(MarshalException e){
			logger.log(Level.FINE, "Failed to unmarshal publish stub configuration file. Could be due to class loader issues or missing files required by Castor.",e);
			throw new StubPublishConfigFileParseException("Unexpected error when reading the publish stubs configuration file. The file could contain invalid content for stub publishing. Review the configuration file, remove any illegal content and try again.", e);
		} catch(ValidationException e){
			throw new StubPublishConfigFileParseException("The content of the publish stubs configuration file could not be validated. Check the file for illegal content and try again.", e);
		} catch(FileNotFoundException e){
			// FileReader raises this when the path does not name a readable file.
			throw new StubPublishConfigFileParseException("The publish stubs configuration file could not be found. Check that the path to the file is correct and try again.", e);
		} catch(Exception e){
			// The catch-all also covers the failed cast and other I/O errors, each wrapped with
			// the cause kept.
			logger.log(Level.WARNING, "Unexpected error when trying to parse publish stubs configuration file",e);
			throw new StubPublishConfigFileParseException("An unexpected error occurred during parsing of the publish stubs configuration file. Check the contents of the file and try again.", e);
		}
	}

	/**
	 * Checked so callers must handle it; the two-argument constructor keeps the underlying cause
	 * for logging.
	 */
	public static class StubPublishConfigFileParseException extends Exception {
		private static final long serialVersionUID = 1L;

		public StubPublishConfigFileParseException(final String message){
			super(message);
		}

		public StubPublishConfigFileParseException(final String message, final Throwable t){
			super(message, t);
		}

	}
}
