/*
 * Marshals a TestSuites object graph into an XML string with Castor, using a mapping file loaded
 * as a classpath resource. Every call builds a new XMLContext, mapping and marshaller. Any
 * mapping, IO, marshalling or validation failure is printed and returned to the caller as null.
 */
package com.talnoro.ghTester.results.model.unitOutput;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.InputSource;

public class CastorSerializer {
    private static final String MAPPING_FILE = "ResultsWriterXmlMapping.xml";

    public static String createXML(TestSuites testSuites) {
        try {
            // getResourceAsStream resolves this relative name against the class's own package, so
            // the mapping file must sit beside this class on the classpath.
            InputSource is = new InputSource(CastorSerializer.class
                    .getResourceAsStream(MAPPING_FILE));
            
            XMLContext context = new XMLContext();
            // Selects Castor's Xerces-based serializer factory, for this context only.
            context.setProperty("org.exolab.castor.xml.serializer.factory",
                    "org.exolab.castor.xml.XercesXMLSerializerFactory");

            Mapping mapping = new Mapping(CastorSerializer.class.getClassLoader());
            mapping.loadMapping(is);
            context.addMapping(mapping);

            Writer writer = new StringWriter();
            Marshaller marshaller = context.createMarshaller();
            marshaller.setWriter(writer);
            marshaller.marshal(testSuites);
            return writer.toString();
        } catch (MappingException | IOException | MarshalException | ValidationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
