/*
 * Collects alternative fields, and nested choices, for one choice inside a complex type and turns
 * them into an AssocDef. Name clash checks read and write the container's names set, so names are
 * unique across the whole type, including nested choices, which share the same container. build
 * picks a shape by field count: none throws FieldChoiceException, one returns that field's own
 * AssocDef, and two or more wrap the alternatives in a new AssocDef carrying this choice's
 * occurrence settings. As with fields, the first build is cached and later changes throw.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.AssocDef;
import com.talnoro.xml.QName;
import com.talnoro.schema.SchemaElementFactory;
import com.ibm.rational.rit.spi.common.type.Type;
import com.ibm.rational.rit.spi.common.type.TypeReference;
import com.ibm.rational.rit.spi.schema.FieldBuilder;
import com.ibm.rational.rit.spi.schema.FieldChoiceBuilder;

import java.util.ArrayList;
import java.util.List;

class FieldChoiceBuilderImpl implements FieldChoiceBuilder, A3AssocDefBuilder {

    private final List<A3AssocDefBuilder> fields;
    private final ComplexTypeBuilderImpl container;
    private AssocDef built;

    FieldChoiceBuilderImpl(ComplexTypeBuilderImpl container) {
        this.container = container;
        this.fields = new ArrayList<>();
        this.built = null;
    }

    /**
     * A nested choice keeps only the top-level container, so its names are checked type-wide.
     */
    private FieldChoiceBuilderImpl(FieldChoiceBuilderImpl parent) {
        this.container = parent.container;
        this.fields = new ArrayList<>();
        this.built = null;
    }

    /**
     * Declared after the constructors, yet Java still assigns these before either constructor body
     * runs.
     */
    private int maxOccurs = 1;
    private int minOccurs = 1;
    private int defOccurs = -1;

    @Override
    public FieldBuilder addField(String name, Type type) {
        return addField(null, name, type);
    }

    @Override
    public FieldBuilder addField(String namespace, String name, Type type) {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        if (name != null) {
            QName qname = new QName(namespace, name);

            // A name already used by a direct field of the container or by any of its choices is
            // rejected.
            if (container.names.contains(qname)) {
                if (namespace == null) {
                    throw new IllegalStateException("Field name clash: '" + name + "'");
                }
                else {
                    throw new IllegalStateException("Field name clash in namespace '" + namespace +
                            "' for name '" + name + "'.");
                }
            }

            container.names.add(qname);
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

            if (container.names.contains(qname)) {
                if (namespace == null) {
                    throw new IllegalStateException("Field name clash: '" + name + "'");
                }
                else {
                    throw new IllegalStateException("Field name clash in namespace '" + namespace +
                            "' for name '" + name + "'.");
                }
            }

            container.names.add(qname);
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

        // The nested choice is listed among this choice's alternatives and built with them.
        FieldChoiceBuilderImpl f = new FieldChoiceBuilderImpl(this);
        fields.add(f);
        return f;
    }

    @Override
    public FieldChoiceBuilder maxOccurs(int occurences) {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        if (occurences < 1 && occurences != -1) {
            throw new IllegalArgumentException("maximum occurences must be greater or equal to one, or UNBOUNDED: " + occurences);
        }

        maxOccurs = occurences;
        return this;
    }

    @Override
    public FieldChoiceBuilder minOccurs(int occurences) {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        if (occurences < 0) {
            throw new IllegalArgumentException("minimum occurences must be greater or equal to zero: " + occurences);
        }

        minOccurs = occurences;
        return this;
    }

    @Override
    public FieldChoiceBuilder defaultOccurs(int occurences) {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        if (occurences < 0) {
            throw new IllegalArgumentException("default occurences must be greater or equal to zero: " + occurences);
        }

        defOccurs = occurences;
        return this;
    }

    @Override
    public AssocDef build(RefIdFinder idStore, int group) {
        if (built != null) {
            return built;
        }

        switch (fields.size()) {
            case 0:
                // ComplexTypeBuilderImpl catches this and leaves the empty choice out of the
                // Definition without consuming a group number.
                throw new FieldChoiceException("FieldChoice has no fields");

            case 1:
                // The single alternative stands alone: this choice's min, max and default occurs
                // are not applied, and the field keeps its own counts.
                built = fields.iterator().next().build(idStore, group);
                break;

            default:
                // Wrapper element: with fields a and b and maxOccurs(-1), the wrapper gets max -1
                // while a and b are each reset to 0..1.
                built = SchemaElementFactory.createAssocDef();
                built.setMinOccurs(minOccurs);
                built.setMaxOccurs(maxOccurs);
                built.setDefaultOccurs(defOccurs);

                for (A3AssocDefBuilder builder : fields) {
                    // All alternatives share the group index passed in for the choice.
                    AssocDef childAssocDef = builder.build(idStore, group);
                    // Overwrites the child's own counts, so minOccurs or maxOccurs set on a field
                    // inside a multi-field choice has no effect; repetition belongs on the choice.
                    childAssocDef.setMinOccurs(0);
                    childAssocDef.setMaxOccurs(1);
                    childAssocDef.setNameFixed(true);
                    built.addChild(childAssocDef);
                }
        }
        return built;
    }

}
