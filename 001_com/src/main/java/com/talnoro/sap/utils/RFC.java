/*
 * Holds a remote function entry as a selectable item with a group, description, function name and
 * application. An instance is built only through Builder, either from setters or from a Config,
 * and Restorer rebuilds one from a Config. saveState writes the same four keys that the
 * Config-based Builder constructor reads, so a saved entry reads back through Restorer. Equality
 * and hashing look only at function and group, so two entries that differ only in description or
 * application count as equal.
 */
package com.talnoro.sap.utils;

import com.talnoro.config.Config;

public class RFC extends BaseSelectable {
    
    public static class Builder extends BaseSelectable.Builder<Builder> {
        
        private String group;
        private String description;
        private String function;
        private String application;

        public Builder() {
        }
        
        /**
         * The base builder reads its own keys first, and then the four fields here come from keys
         * of the same names that saveState writes.
         */
        public Builder(Config config) {
            super(config);
            
            this.group = config.getString("group");
            this.description = config.getString("description");
            this.function = config.getString("function");
            this.application = config.getString("application");
        }
        
        public Builder setGroup(String group) {
            this.group = group;
            return this;
        }
        
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }
        
        public Builder setFunction(String function) {
            this.function = function;
            return this;
        }
        
        public Builder setApplication(String application) {
            this.application = application;
            return this;
        }
        
        public RFC build() {
            return new RFC(this);
        }
    }

    public static class Restorer implements Selectable.Factory<RFC> {

        @Override
        public RFC restore(final Config config) {
            return new RFC.Builder(config).build();
        }
        
    }
    
    public final String group;
    public final String description;
    public final String function;
    public final String application;
    
    /**
     * Copies the builder's values into final fields, so later setter calls on the same builder do
     * not change an RFC that is already built.
     */
    private RFC(final Builder builder) { 
        super(builder);
        this.group = builder.group;
        this.description = builder.description;
        this.function = builder.function;
        this.application = builder.application;
    }
    
    @Override
	public String toString() {
        // Gives "function[group] {description}"; for example "F1", "G" and "Desc" give "F1[G]
        // {Desc}", and a null field shows as "null".
        return new StringBuilder().append(function)
                                  .append("[")
                                  .append(group)
                                  .append("] {")
                                  .append(description)
                                  .append("}")
               .toString();
    }
    
    @Override
	public void saveState(final Config config) {
        // Base state is written first and then the four keys, mirroring the order the Builder
        // reads them.
        super.saveState(config);
        
        config.set("group", group);
        config.set("description", description);
        config.set("function", function);
        config.set("application", application);
    }

    @Override
    public int hashCode() {
        // Uses only function and group to match equals; with both null the result is 31 * (31 * 1
        // + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( function == null ) ? 0 : function.hashCode() );
        result = prime * result + ( ( group == null ) ? 0 : group.hashCode() );
        return result;
    }

    @Override
    public boolean equals( final Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        final RFC other = ( RFC ) obj;
        // Null-safe comparison: two null functions match, but a null and a non-null function do
        // not.
        if ( function == null ) {
            if ( other.function != null )
                return false;
        }
        else if ( !function.equals( other.function ) )
            return false;
        if ( group == null ) {
            if ( other.group != null )
                return false;
        }
        else if ( !group.equals( other.group ) )
            return false;
        return true;
    }
}
