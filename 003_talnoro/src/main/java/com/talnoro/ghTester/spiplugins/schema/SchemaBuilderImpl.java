/*
 * Collects the types and settings that a schema provider declares, then copies them into a Schema
 * in one pass. Simple and complex type builders are created on request, and any namespace/name
 * pair already used by either kind is refused. Schema-level name and string properties are
 * recorded alongside them. build(schema) runs after all additions and passes one RefIdFinder to
 * every builder it calls. It adds scalars first, then a definition per complex type plus a root
 * where one is returned, then the properties.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.Definition;
import com.talnoro.xml.QName;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Scalars;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperty;
import com.ibm.rational.rit.spi.common.type.JavaTypes;
import com.ibm.rational.rit.spi.schema.ComplexTypeBuilder;
import com.ibm.rational.rit.spi.schema.SchemaBuilder;
import com.ibm.rational.rit.spi.schema.SimpleTypeBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchemaBuilderImpl implements SchemaBuilder {

    /**
     * Holds the QName of every type added, simple or complex, so the clash check in both add
     * methods covers both kinds against each other.
     */
    private final Set<QName> names = new HashSet<QName>();

    /**
     * Lists keep the order of the add calls, which is the order build adds definitions and scalars
     * to the schema.
     */
    private final List<ComplexTypeBuilderImpl> complexTypes = new ArrayList<ComplexTypeBuilderImpl>();

    private final List<SimpleTypeBuilderImpl> simpleTypes = new ArrayList<SimpleTypeBuilderImpl>();

    private String name;

    private final Map<String, String> properties;

    final Set<String> rootNames = new HashSet<String>();


    /**
     * Construct a basic implementation.
     */
    public SchemaBuilderImpl() {
        properties = new HashMap<String, String>();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setProperty(String name, String value) {
        // Both parts must be non-null; setting a key again replaces its earlier value.
        if ((name == null) || (value == null)) {
            throw new IllegalArgumentException("Neither key nor value can be null");
        }
        properties.put(name, value);
    }

    @Override
    public ComplexTypeBuilder addComplexType(String name) {
        // The no-namespace form passes a null namespace, so its names clash only with other
        // null-namespace names under QName equality.
        return addComplexType(null, name);
    }

    @Override
    public ComplexTypeBuilder addComplexType(String namespace, String name) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }

        QName qName = new QName(namespace, name);
        // The clash check runs before the name is recorded, so a rejected call leaves this builder
        // unchanged.
        if (names.contains(qName)) {
            if (namespace == null) {
                throw new IllegalStateException("Type name clash: '" + name + "'");
            }
            throw new IllegalStateException("Type name clash in namespace '" + namespace + "' for name '" + name + "'.");
        }
        names.add(qName);

        // The complex builder is handed this schema builder; simple builders are not.
        ComplexTypeBuilderImpl builder = new ComplexTypeBuilderImpl(this, namespace, name);
        complexTypes.add(builder);
        return builder;
    }

    @Override
    public SimpleTypeBuilder addSimpleType(JavaTypes basedOn, String name) {
        return addSimpleType(basedOn, null, name);
    }

    @Override
    public SimpleTypeBuilder addSimpleType(JavaTypes derivedFrom, String namespace, String name) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        // A null base type is refused here, before the name is reserved, so the name stays free
        // for a retry.
        if (derivedFrom == null) {
            throw new IllegalArgumentException("Simple types must be derived from an existing type");
        }

        QName qName = new QName(namespace, name);
        if (names.contains(qName)) {
            if (namespace == null) {
                throw new IllegalStateException("Type name clash: '" + name + "'");
            }
            throw new IllegalStateException("Type name clash in namespace '" + namespace + "' for name '" + name + "'.");
        }
        names.add(qName);

        SimpleTypeBuilderImpl builder = new SimpleTypeBuilderImpl(derivedFrom, namespace, name);
        simpleTypes.add(builder);

        return builder;
    }

    /**
     * Build the schema from all of the types that have been added to this builder.
     *
     * @param schema
     *            A place to put the types
     */
    final void build(Schema schema) {
        // A null name leaves whatever name the schema already has, such as the source ID set by
        // the caller.
        if (name != null) {
            schema.setName(name);
        }

        final RefIdFinder refProvider = new RefIdFinder();

        // simple types
        Scalars createdScalars = schema.getScalars();
        // All scalars are built, and so stored in refProvider, before any complex type is built
        // with the same finder.
        for (SimpleTypeBuilderImpl builder : simpleTypes) {
            final Scalar scalar = builder.buildScalar(refProvider);
            createdScalars.addChild(scalar);
        }

        // complex types
        Definitions createdDefinitions = schema.getDefinitions();
        Roots createdRoots = schema.getRoots();
        for (ComplexTypeBuilderImpl builder : complexTypes) {
            final Definition non_root = builder.buildDefinition(refProvider);
            createdDefinitions.addChild(non_root);
            
            // buildRoot may return null, in which case the type gets only a definition and no
            // root.
            final Root root= builder.buildRoot(refProvider);
            if(root != null)
                createdRoots.addChild(root);
        }

        // schema properties
        for (String key : properties.keySet()) {
            // Properties are added in HashMap iteration order, not the order they were set.
            schema.addProperty(new SchemaProperty(key, properties.get(key)));
        }
    }


}
