/*
 * Holds one field's name, namespace, type and occurrence settings, checking each value as it is
 * set, and turns them into an AssocDef on the first build call. The type is a Type or a
 * TypeReference, resolved to a schema id through RefIdFinder, which may build a referenced complex
 * or simple type on demand. After building, the AssocDef is cached and every setter throws.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaElementFactory;
import com.ibm.rational.rit.spi.common.type.Type;
import com.ibm.rational.rit.spi.common.type.TypeReference;
import com.ibm.rational.rit.spi.schema.FieldBuilder;

class FieldBuilderImpl implements FieldBuilder, A3AssocDefBuilder {

    /**
     * A distinct String instance compared by identity, so any value passed to defaultValue, even
     * an equal string or null, counts as set.
     */
    private static final String NORMAL_DEFAULT_VALUE = new String();

    private final String namespace;
    private final String name;

    /**
     * Either a Type or a TypeReference, depending on the constructor used; lookup(Object) picks
     * the matching overload.
     */
    private final Object type;

    private int maxOccurs = 1;
    private int minOccurs = 1;
    private int defOccurs = -1;
    private String defaultValue = NORMAL_DEFAULT_VALUE;

    private AssocDef built;

    public FieldBuilderImpl(String namespace, String name, Type type) {
        this.namespace = namespace;
        this.name = name;
        this.type = type;
        this.built = null;
    }

    public FieldBuilderImpl(String namespace, String name, TypeReference type) {
        this.namespace = namespace;
        this.name = name;
        this.type = type;
        this.built = null;
    }

    @Override
    public FieldBuilder maxOccurs(int occurences) {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        // -1 is the only value below one accepted; zero and other negatives throw.
        if (occurences < 1 && occurences != -1) {
            throw new IllegalArgumentException("maximum occurences must be greater or equal to one, or UNBOUNDED: " + occurences);
        }

        maxOccurs = occurences;
        return this;
    }

    @Override
    public FieldBuilder minOccurs(int occurences) {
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
    public FieldBuilder defaultOccurs(int occurences) {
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
    public FieldBuilder defaultValue(String value) {
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        this.defaultValue = value;
        return this;
    }

    @Override
    public AssocDef build(RefIdFinder idStore, int group) {
        // A repeat call returns the first result, keeping the group number it was given then.
        if (built != null) {
            return built;
        }

        String resolvedReference = idStore.lookup(type);

        if (resolvedReference == null) {
            throw new IllegalStateException("Unable to resolve: " + type);
        }

        built = SchemaElementFactory.createAssocDef();
        built.setName(name);
        built.setNameFixed(true);
        built.setNamespace(namespace);
        built.setID(resolvedReference);
        built.setIDFixed(true);
        built.setMinOccurs(minOccurs);
        built.setMaxOccurs(maxOccurs);
        built.setDefaultOccurs(defOccurs);
        // Only an explicitly set default value is written, and it is marked as not fixed.
        if (defaultValue != NORMAL_DEFAULT_VALUE) {
            built.setValue(defaultValue);
            built.setValueFixed(false);
        }
        built.setGroup(group);
        return built;
    }

}
