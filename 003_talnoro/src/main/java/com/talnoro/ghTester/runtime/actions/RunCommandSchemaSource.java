/*
 * Provides the fixed schema for the RunCommand type, loaded from a bundled resource, and removes a
 * leading "#" from meta-type strings.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class RunCommandSchemaSource extends FixedSchemaSource {
    public static final SchemaType SCHEMA_TYPE = new SchemaType("RunCommand", null); //$NON-NLS-1$
    private static final String RUN_COMMAND_SCHEMA_FILE = "com/talnoro/ghTester/RunCommandSchema.gsc"; //$NON-NLS-1$

    public RunCommandSchemaSource() {
        super(SCHEMA_TYPE);
    }

    public String convertMetaType(String metaInfo) {
        // For example, "#int" becomes "int"; any other string is returned unchanged.
        if (metaInfo.startsWith("#")) {
            return metaInfo.substring("#".length());
        }
        return metaInfo;
    }

    protected URL getURL() {
        return GeneralUtils.getResourceURL("com.talnoro.ghTester", RUN_COMMAND_SCHEMA_FILE); //$NON-NLS-1$
    }

}
