/*
 * Turns one simple type declaration into a Scalar that is created at most once and then reused.
 * buildScalar forms the scalar ID from the namespace and name, and its parent reference from the
 * native type name that mapToNativeTypeName picks for the base type. It then copies the
 * description and extra properties onto the scalar and registers it with the shared RefIdFinder.
 * After the first build, addProperty throws and further buildScalar calls return the same Scalar.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.Scalar;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.spi.DecimalType;
import com.ibm.rational.rit.spi.common.type.JavaTypes;
import com.ibm.rational.rit.spi.common.type.TypeReference;
import com.ibm.rational.rit.spi.schema.SimpleTypeBuilder;

import java.util.Map;

/**
 * Concrete Simple Type Builder
 *
 * Right none of the properties can be altered once the definition has been built because we haven't a way of forcing the item to be updated.
 */
final class SimpleTypeBuilderImpl extends TypeBuilderImpl implements SimpleTypeBuilder {

    private static final String DESCRIPTION = "description";

    /**
     * Stored as the wider TypeReference, though the constructor only accepts JavaTypes.
     */
    private final TypeReference parent;

    private Scalar built;

    SimpleTypeBuilderImpl(JavaTypes parent, String namespace, String name) {
        super(namespace, name);

        this.parent = parent;
        this.built = null;
    }

    @Override
    public SimpleTypeBuilder addProperty(String name, String value) {
        // Once the Scalar exists, new properties are refused because the built scalar would not
        // receive them.
        if (built != null) {
            throw new IllegalStateException("Builder has expired");
        }

        return (SimpleTypeBuilder) super.addProperty(name, value);
    }

    public Scalar buildScalar(RefIdFinder idStore) {
        // Returning the cached scalar also skips a second idStore.store call for it.
        if (built != null) {
            return built;
        }

        // create a new item
        final String rootName = mapToNativeTypeName(parent);
        String id = getName();
        // The namespace is prefixed in braces: namespace "urn:x" and name "Amount" give ID
        // "#{urn:x}Amount", while no namespace gives "#Amount".
        if (getNamespace() != null) {
            id = "{" + getNamespace() + "}" + id;
        }
        built = SchemaElementFactory.createScalar("#" + id, "#" + rootName);
        built.setNamespace(getNamespace());

        // update attributes
        built.setProperty(DESCRIPTION, getDescription());
        final Map<String, String> attrs = getProperties();
        // A null property map is tolerated and simply adds nothing.
        if (attrs != null) {
            for (String key : attrs.keySet()) {
                built.setProperty(key, attrs.get(key));
            }
        }

        // The scalar is registered under its own ID as reported by the Scalar, not under the
        // string built above.
        idStore.store(built.getID(), this);

        return built;
    }

    /**
     * Map a SPI library type reference to a jsd native type reference.
     *
     * @param parent
     *            The SPI library type reference.
     * @return The canonical jsd type name for representing a SPI type.
     */
    public static String mapToNativeTypeName(TypeReference parent) {
        // Anything other than a JavaTypes constant throws, and so does null, since instanceof is
        // false for null.
        if (parent instanceof JavaTypes) {
            JavaTypes javaType = (JavaTypes) parent;

            switch (javaType) {
            case DOUBLE:
                return NativeTypes.DOUBLE.getName();

            case FLOAT:
                return NativeTypes.FLOAT.getName();

            case CHAR:
                return NativeTypes.CHAR.getName();

            case BYTE:
                return NativeTypes.BYTE.getName();

            case SHORT:
                return NativeTypes.SHORT.getName();

            case INT:
                return NativeTypes.INT.getName();

            case LONG:
                return NativeTypes.LONG.getName();

            case DATE:
                return NativeTypes.DATE.getName();

            case TIME:
                return NativeTypes.TIME.getName();

            case DATETIME:
                return NativeTypes.DATETIME.getName();

            case BOOLEAN:
                return NativeTypes.BOOLEAN.getName();

            case BYTE_ARRAY:
                return NativeTypes.BYTE_ARRAY.getName();

            // DECIMAL is the only case taken from DecimalType rather than NativeTypes.
            case DECIMAL:
                return DecimalType.INSTANCE.getName();

            // Every JavaTypes constant not listed above, such as a string type, falls back to the
            // native string type name.
            default:
                return NativeTypes.STRING.getName();
            }


        } else {
            throw new IllegalArgumentException("Cannot map to native type: " + parent);
        }
    }

}
