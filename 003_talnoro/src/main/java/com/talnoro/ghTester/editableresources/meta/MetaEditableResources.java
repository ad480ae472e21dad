/*
 * Reads just the id, type and selfDescribing attributes of a resource document's root element and
 * turns them into a lightweight MetaEditableResource. Attributes come either directly from a
 * ResourceMetaSource or by parsing the source's input stream with a shared StAX factory. The type
 * attribute selects a factory from EditableResourceManager, and create returns null when no
 * factory matches or no id is present. All methods are static and the class cannot be
 * instantiated.
 */
package com.talnoro.ghTester.editableresources.meta;

import com.talnoro.config.Config;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 *  Static utility class for create {@link MetaEditableResource}s from various sources.
 */
public class MetaEditableResources {

    /**
     * Created once when the class loads and reused for every parse; only createXMLStreamReader is
     * called on it.
     */
    private static final XMLInputFactory XML_INPUT_FACTORY = createInputFactory();

    private MetaEditableResources() {}

    // Only the root element's attributes are read, so DTDs and external entities are not needed
    private static XMLInputFactory createInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        return factory;
    }

    public static EditableResource create(Map<String, String> attributes) {
        EditableResourceFactory factory = getFactory(attributes);
        // Both checks are needed: without a factory there is no type to report, and
        // MetaEditableResourceImpl.getID reads the id straight from the map.
        if (factory == null || attributes.get("id") == null) {
            return null;
        }
        return new MetaEditableResourceImpl(factory, attributes);
    }

    public static EditableResourceFactory getFactory(Config config) {
        return getFactory(config.getString("type"));
    }

    public static EditableResourceFactory getFactory(Map<String, String> attributes) {
        return getFactory(attributes.get("type"));
    }

    public static EditableResourceFactory getFactory(String resourceType) {
        EditableResourceFactory factory = null;
        // A null type yields null without consulting EditableResourceManager; otherwise the
        // manager's answer, possibly null, is returned.
        if (resourceType != null) {
            factory = EditableResourceManager.getInstance().getFactory(resourceType);
        }
        return factory;
    }

    public static EditableResourceFactory getFactory(ResourceDeserialisationContext.ResourceSource source) {
        return getFactory(asAttributes(source));
    }

    public static EditableResource create(ResourceDeserialisationContext.ResourceSource source) throws FactoryConfigurationError, IOException, XMLStreamException {
        return create(asAttributes(source));
    }

    private static Map<String, String> asAttributes(ResourceDeserialisationContext.ResourceSource source) {
        Map<String, String> attributes = null;
        // Meta sources hand over their attributes without parsing. Any other source is read from
        // its stream, which is closed here even if parsing fails; errors on close are only logged.
        if (source instanceof ResourceMetaSource) {
            attributes = ((ResourceMetaSource) source).getAttributes();
        }
        else {
            InputStream is = source.getInputStream();
            try {
                attributes = getMetaAttributes(is);
            }
            finally {
                try {
                    is.close();
                }
                catch (IOException ex) {
                    Logger.getLogger(ResourceDeserialisationContext.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return attributes;
    }

    public static Map<String, String> getMetaAttributes(InputStream in) {
        XMLStreamReader parser = null;
        try {
            parser = XML_INPUT_FACTORY.createXMLStreamReader(in);
            // Only the first event after the document start is examined, so a document that begins
            // with a comment or processing instruction before the root tag yields an empty map.
            // For <resource id="r1" type="t"/> the map is {id=r1, type=t}.
            if (parser.next() == XMLStreamConstants.START_ELEMENT) {
                Map<String, String> properties = new HashMap<String, String>(3);
                put(properties, "id", parser, "id");
                put(properties, "type", parser, "type");
                put(properties, "selfDescribing", parser, "selfDescribing");
                return Collections.unmodifiableMap(properties);
            }
        }
        catch (XMLStreamException e) {
            // return emptyMap()
        }
        finally {
            try {
                if (parser != null) {
                    parser.close();
                }
            }
            catch (XMLStreamException ex) {
                Logger.getLogger(ResourceDeserialisationContext.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return Collections.emptyMap();
    }

    private static void put(Map<? super String, ? super String> properties, String store, XMLStreamReader parser, String lookup) {
        // A null namespace matches the attribute by local name alone; missing attributes are left
        // out of the map rather than stored as null.
        String value = parser.getAttributeValue(null, lookup);
        if (value != null) {
            properties.put(store, value);
        }
    }

    /**
     * Lets a source supply pre-read attributes, so asAttributes skips opening and parsing a
     * stream.
     */
    public interface ResourceMetaSource extends ResourceDeserialisationContext.ResourceSource {
        Map<String, String> getAttributes();
    }
}
