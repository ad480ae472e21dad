/*
 * Builds a named complex type: callers add fields and choices in order, optionally mark it as a
 * root, then buildDefinition turns them into a Definition whose children follow that order. Once
 * buildDefinition has run, every add or makeRoot call throws and repeat builds return the same
 * Definition. FieldChoiceBuilderImpl also writes the names set, so a name used inside any choice
 * clashes with a direct field. The type's id is stored in RefIdFinder before children are built,
 * so a field whose type points back here resolves to that id.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.AssocDef;
import com.talnoro.xml.QName;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.ibm.rational.rit.spi.common.type.Type;
import com.ibm.rational.rit.spi.common.type.TypeReference;
import com.ibm.rational.rit.spi.schema.ComplexTypeBuilder;
import com.ibm.rational.rit.spi.schema.FieldBuilder;
import com.ibm.rational.rit.spi.schema.FieldChoiceBuilder;
import com.ibm.rational.rit.spi.schema.RootBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ComplexTypeBuilderImpl extends TypeBuilderImpl implements
        ComplexTypeBuilder {

    private final List<A3AssocDefBuilder> fields;
    private final SchemaBuilderImpl schema;

    private RootBuilderImpl root;
    private Definition built;

    /**
     * Qualified names already taken across this type's fields and nested choices; unnamed fields
     * are never entered.
     */
    final Set<QName> names;

    ComplexTypeBuilderImpl(SchemaBuilderImpl schema, String namespace, String name) {
        super(namespace, name);

        this.schema = schema;
        this.fields = new ArrayList<>();
        this.root = null;
        this.built = null;

        this.names = new HashSet<>();
    }

    @Override
    public FieldBuilder addField(String name, Type type) {
        return addField(null, name, type);
    }

    @Override
    public FieldBuilder addField(String namespace, String name, Type type) {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        // A null name skips the clash check, so several unnamed fields may coexist.
        if (name != null) {
            QName qname = new QName(namespace, name);

            if (names.contains(qname)) {
                if (namespace == null) {
                    throw new IllegalStateException("Field name clash for name '" + name + "'");
                }
                else {
                    throw new IllegalStateException("Field name clash for name '" + name + "' in namespace '" + namespace + "'");
                }
            }

            names.add(qname);
        }

        FieldBuilderImpl f = new FieldBuilderImpl(namespace, name, type);
        fields.add(f);
        return f;
    }

    @Override
    public FieldBuilder addField(String name, TypeReference type) {
        return addField(null, name, type);
    }

    @Override
    public FieldBuilder addField(String namespace, String name, TypeReference type) {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        if (name != null) {
            QName qname = new QName(namespace, name);

            if (names.contains(qname)) {
                if (namespace == null) {
                    throw new IllegalStateException("Field name clash: '" + name + "'");
                }
                else {
                    throw new IllegalStateException("Field name clash in namespace '" + namespace +
                            "' for name '" + name + "'.");
                }
            }

            names.add(qname);
        }

        FieldBuilderImpl f = new FieldBuilderImpl(namespace, name, type);
        fields.add(f);
        return f;
    }

    @Override
    public FieldChoiceBuilder addChoice() {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        FieldChoiceBuilderImpl f = new FieldChoiceBuilderImpl(this);
        fields.add(f);
        return f;
    }

    @Override
    public RootBuilder makeRoot() {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        } else if (root == null) {
            if (getName() == null) {
                throw new IllegalStateException("Cannot create a root from an anonymous type");
            } else if (!schema.rootNames.add(getName())) {
                throw new IllegalStateException("Cannot create a root with the same name as an existing root");
            } else {
                root = new RootBuilderImpl(this);
            }
        }
        return root;
    }

    public Definition buildDefinition(RefIdFinder idStore) {
        if (built != null) {
            return built;
        }

        built = SchemaElementFactory.createDefinition();

        String id;

        // Example: namespace urn:x and name Order give id {urn:x}Order; without a namespace the id
        // is just Order.
        if (getNamespace() != null) {
            id = "{" + getNamespace() + "}" + getName();
        }
        else {
            id = getName();
        }

        built.setID(id);
        built.setName(getName());
        built.setNameFixed(true);
        built.setNamespace(getNamespace());
        built.setMinChild(0);
        // Allows zero children up to -1, the value the occurs setters accept as unbounded.
        built.setMaxChild(-1);

        for (String key : getProperties().keySet()) {
            built.getProperties().add(new SchemaProperty(key, getProperties().get(key)));
        }

        String description = getDescription();
        // Blank or whitespace-only descriptions are ignored; others are stored trimmed as the meta
        // type.
        if (description != null && description.trim().length() > 0) {
            built.setMetaType(description.trim());
        }

        // store throws if this id or this builder is already registered, for example when another
        // type has the same namespace and name.
        idStore.store(built.getID(), this);

        // group counts only children that built: a plain field, an empty choice and another field
        // give the two fields groups 0 and 1.
        int group = 0;

        for (A3AssocDefBuilder a3AssocDefBuilder : fields) {
            try {
                // Only FieldChoiceException, thrown for a choice with no fields, is caught; any
                // other error from resolving or building a field propagates.
                AssocDef assocDef = a3AssocDefBuilder.build(idStore, group);
                assocDef.setGroup(group++);
                built.addChild(assocDef);
            }
            catch (FieldChoiceException e) {
                // Ignore
            }
        }

        return built;
    }

    /**
     * Returns null when makeRoot was never called; otherwise delegates to the root builder.
     */
    public Root buildRoot(RefIdFinder idStore) {
        if (root != null) {
            return root.buildRoot(idStore);
        }
        else {
            return null;
        }
    }
}
