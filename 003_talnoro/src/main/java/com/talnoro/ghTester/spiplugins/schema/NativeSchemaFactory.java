/*
 * Each method returns a new element from SchemaElementFactory with preset ids and bounds: lists
 * use an array definition and maps a plain definition, both allowing zero to -1 children, and
 * entries refer to their element type by id.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaElementFactory;

/*
 * Factory class of convenience methods for creating and populating 3A native types
 * used in SchemaBuilderImpl.
 */
class NativeSchemaFactory {
    static AssocDef createChoice() {
        return SchemaElementFactory.createAssocDef();
    }

    static Definition createList(String id) {
        Definition d = SchemaElementFactory.createArrayDefinition();
        d.setID(id);
        d.setMinChild(0);
        d.setMaxChild(-1);

        return d;
    }

    static AssocDef createListElement(String ref) {
        AssocDef element = SchemaElementFactory.createAssocDef();
        element.setID(ref);
        element.setIDFixed(true);
        // List items are optional and unnamed, with the empty name fixed and empty names
        // permitted.
        element.setMinOccurs(0);
        element.setName("");
        element.setNameFixed(true);
        element.setNoEmptyNames(false);

        return element;
    }

    static Definition createMap(String id) {
        Definition d = SchemaElementFactory.createDefinition();
        d.setID(id);
        d.setMinChild(0);
        d.setMaxChild(-1);

        return d;
    }

    static AssocDef createMapEntry(String ref) {
        AssocDef element = SchemaElementFactory.createAssocDef();
        element.setID(ref);

        if (ref.startsWith("#")) {   // '#' prefixed ids are a3 native types
            element.setAnySimpleType(true);
        }
        else {
            // Other ids accept any element, leaving its name empty but not fixed.
            element.setAny(true);
            element.setName("");
            element.setNameFixed(false);
        }
        // Map entries, unlike list elements, forbid empty names.
        element.setNoEmptyNames(true);

        return element;
    }

    static AssocDef createMapEntry(
            String ref,
            String namespace,
            String name,
            boolean optional) {

        AssocDef a = SchemaElementFactory.createAssocDef();
        a.setName(name);
        a.setNameFixed(true);
        a.setNamespace(namespace);
        a.setID(ref);
        a.setIDFixed(true);

        // Only optional entries get a minimum of zero; others keep the factory's default minimum.
        if (optional) {
            a.setMinOccurs(0);
        }

        return a;
    }
}
