/*
 * Wraps a complex type that was made a root, collects root properties, and on buildRoot produces a
 * Root pointing at the type's resolved id, named and titled after the type.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.ibm.rational.rit.spi.schema.RootBuilder;

import java.util.HashMap;
import java.util.Map;

class RootBuilderImpl implements RootBuilder {

    private final ComplexTypeBuilderImpl type;
    /**
     * Stays null until the first addProperty; a repeated key replaces the earlier value, and
     * properties reach the Root in HashMap order.
     */
    private Map<String, String> properties;

    RootBuilderImpl(ComplexTypeBuilderImpl type) {
        this.type = type;
        this.properties = null;
    }

    @Override
    public RootBuilder addProperty(String key, String value) {
        if (this.properties == null) {
            this.properties = new HashMap<String, String>();
        }

        this.properties.put(key, value);
        return this;
    }

    /*
     * Ensures the type referenced by this root is built and stored in the id store
     * before building the root itself.
     */
    public Root buildRoot(RefIdFinder idStore) {
        String resolvedReference = idStore.lookup(type);

        if (resolvedReference == null) {
            throw new IllegalStateException("Unable to resolve: " + type);
        }
        else {
            Root result = SchemaElementFactory.createRoot(resolvedReference);
            // Name and title both come from the type name, which makeRoot checks is non-null
            // before creating this builder.
            result.setName(type.getName());
            result.setTitle(type.getName());

            if (properties != null) {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    result.addProperty(new SchemaProperty(entry.getKey(), entry.getValue()));
                }
            }

            return result;
        }
    }
}
