/*
 * Models an IDoc as a selectable item with type, description, name, extension (cimtyp) and system
 * and application releases. It is built through a Builder filled from setters, from another IDoc
 * or from a Config, and Restorer wraps the Config path. The constructor also derives an IDocName
 * from the type, extension and releases, which getTypeString uses. saveState writes every field
 * back under the keys the Config builder reads.
 */
package com.talnoro.sap.utils;

import com.talnoro.config.Config;

/**
 * Class is purely used to model an IDoc and its properties: type, description
 */
public class IDoc extends BaseSelectable {

    public static class Builder extends BaseSelectable.Builder<IDoc.Builder> {
        private String type;
        private String description;
        private String name;
        private String cimtyp;
        private String systemRelease;
        private String applicationRelease;

        public Builder() {
        }

        /**
         * Copies only type, description, name and cimtyp. The selection flag, systemRelease and
         * applicationRelease start unset, so they must be set again if needed.
         */
        public Builder(IDoc old) {
            this.type = old.type;
            this.description = old.description;
            this.name = old.name;
            this.cimtyp = old.cimtyp;
        }

        /**
         * Reads the keys saveState writes. "import" is read by the superclass constructor, and a
         * missing key gives whatever Config.getString returns for it.
         */
        public Builder(Config config) {
            super(config);
            this.type = config.getString("type");
            this.description = config.getString("description");
            this.name = config.getString("name");
            this.cimtyp = config.getString("cimtyp");
            this.systemRelease = config.getString("systemRelease");
            this.applicationRelease = config.getString("applicationRelease");
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCimtyp(String cimtyp) {
            this.cimtyp = cimtyp;
            return this;
        }

        public Builder setSystemRelease(String systemRelease) {
            this.systemRelease = systemRelease;
            return this;
        }

        public Builder setApplicationRelease(String applicationRelease) {
            this.applicationRelease = applicationRelease;
            return this;
        }

        public IDoc build() {
            return new IDoc(this);
        }

    }

    public static class Restorer implements Factory<IDoc> {
        @Override
        public IDoc restore(Config config) {
            return new IDoc.Builder(config).build();
        }
    }

    /** the type of the IDoc e.g. ORMDMR01 */
    public final String type;
    /** the abbreviated description e.g. Release Order */
    public final String description;

    public final String name;

    public final String cimtyp;

    public final String systemRelease;

    public final String applicationRelease;

    /**
     * Derived once in the constructor, with cimtyp passed as the extension. It follows the values
     * the IDoc was built with.
     */
    public final IDocName iDocName;

    /**
     * These package-private fields are not set by the constructor, saveState or equals in this
     * class.
     */
    String idocPRESP;
    String idocPWORK;
    String idocPLAST;
    String idocCLOSED;
    String idocRELEASED;
    String idocPRETYP;

    private IDoc(IDoc.Builder builder) {
        super(builder);
        this.type = builder.type;
        this.description = builder.description;
        this.name = builder.name;
        this.cimtyp = builder.cimtyp;
        this.systemRelease = builder.systemRelease;
        this.applicationRelease = builder.applicationRelease;
        this.iDocName = new IDocName.Builder().setType(this.type).setExtension(this.cimtyp)
            .setSystemRelease(this.systemRelease).setApplicationRelease(this.applicationRelease).build();
    }

    @Override
    public String toString() {
        // The extension is shown after a dot only when present. Type "T", cimtyp "X" and
        // description "D" give "T.X{D}", and without a cimtyp they give "T{D}".
        if (cimtyp == null) {
            return type + "{" + description + "}";
        }
        return type + "." + cimtyp + "{" + description + "}";
    }

    @Override
    public void saveState(Config config) {
        // Called first because it clears the Config; every key below is then written into the
        // cleared node.
        super.saveState(config);

        config.set("type", type);
        config.set("description", description);
        config.set("name", name);
        config.set("cimtyp", cimtyp);
        config.set("systemRelease", systemRelease);
        config.set("applicationRelease", applicationRelease);

    }

    public String getTypeString() {
        // Delegates to the derived IDocName. Type "T" with only cimtyp "X" set gives "T.X",
        // because unset parts are left out.
        return iDocName.getTypeName();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cimtyp == null) ? 0 : cimtyp.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IDoc other = (IDoc) obj;
        if (cimtyp == null) {
            if (other.cimtyp != null)
                return false;
        } else if (!cimtyp.equals(other.cimtyp))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        return true;
    }

}
