/*
 * Lists three ways of presenting a schema tree. Each constant holds a tooltip and a display name
 * from the message bundle, and supplies its own display-name rule and tree model. Namespace and
 * Group show ids unchanged, while Path drops everything from the last dot. Every constant builds a
 * SchemaNodeTreeModel. Namespace passes a namespace node factory; Path and Group both pass a
 * location node factory. toString returns the localized name, and DEFAULT selects Path.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Catalogue the "views" of the schema tree i.e. Namespace, Path and Group
 */
public enum View {
    Namespace( GHMessages.View_namespaceDes, GHMessages.View_namespace ) {
        @Override
        public String getDisplayName( String id ) {
            return id;
        }
        
        @Override
        public SchemaSourceTreeModel createModel( ModelParams params ) {
            return new SchemaNodeTreeModel( params, new NamespaceSchemaNodeFactory() );
        }
    },
    Path( GHMessages.View_pathDes, GHMessages.View_path ) {
        @Override
        public String getDisplayName( String id ) {
            // Trims from the last dot onward: "orders.v1.xsd" becomes "orders.v1". An id with no
            // dot, such as "orders", comes back unchanged.
            int lastDot = id.lastIndexOf( '.' );
            if ( lastDot != -1 ) {
               id = id.substring( 0, lastDot );
            }
            return id;
        }
        
        @Override
        public SchemaSourceTreeModel createModel( ModelParams params ) {
            return new SchemaNodeTreeModel( params, new LocationSchemaNodeFactory() );
        }
    },
    Group( GHMessages.View_groupDes, GHMessages.View_group ) {
        @Override
        public String getDisplayName( String id ) {
            return id;
        }
        
        @Override
        public SchemaSourceTreeModel createModel( ModelParams params ) {
            // Group builds the same model as Path, so the two views differ only in getDisplayName.
            return new SchemaNodeTreeModel( params, new LocationSchemaNodeFactory() );
        }
    };
    
    
    private final String m_tooltip;
    private final String m_name;

    /**
     * The default view of the project tree.
     */
    static public final View DEFAULT = View.Path;
    
    /**
     * The tooltip comes first in the arguments, so each constant passes its description text
     * before its short name.
     */
    View( String tooltip, String name ) {
        m_tooltip = tooltip;
        m_name = name;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return m_name;
    }
    
    /**
     * @return the tool tip
     */
    public String getTooltip() {
        return m_tooltip;
    }
    
    /**
     * Each constant turns an id into the text shown for it in this view.
     */
    public abstract String getDisplayName( String location );

    public abstract SchemaSourceTreeModel createModel(ModelParams params);
}
