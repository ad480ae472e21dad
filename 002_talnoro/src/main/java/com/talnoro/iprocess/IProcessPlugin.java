/*
 * Offers the host plugin framework six iProcess extensions (resource editing, application model,
 * physical mapping, schema, network and type), but only when the system property checked in
 * getExtensions equals "enabled". The framework asks for extension IDs through getExtensions and
 * then turns each ID into its implementing object through getInstance, so the string IDs in
 * m_extensions and in getInstance must match exactly.
 */
package com.talnoro.iprocess;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionDefinition;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionEditableResourceDescriptor;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionPhysicalHostTranslator;
import com.talnoro.ghTester.resources.iprocess.schema.IProcessSystemFieldsSchemaSource;
import com.talnoro.ghTester.resources.iprocess.schema.IProcessTypePlugin;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.schema.SchemaSource;
import com.talnoro.type.TypePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IProcessPlugin extends A3Plugin {

    private final String DESCRIPTION = GHMessages.IProcessPlugin_supportIProcess;

    /**
     * Each of these six IDs has a matching branch in getInstance; adding an ID here without a
     * branch there makes getInstance return null for it.
     */
    private final A3Extension[] m_extensions = new A3Extension[] {
        new A3Extension( EditableResourcePlugin.EXTENSION_POINT_ID, "resource.iprocess" ), //$NON-NLS-N$
        new A3Extension( ApplicationModelPlugin.EXTENSION_POINT_ID, "item.iprocess" ), //$NON-NLS-N$
        new A3Extension( DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.iprocess" ), //$NON-NLS-N$
        new A3Extension( SchemaSource.EXTENSION_POINT_ID,  "schema.iprocess" ), //$NON-NLS-N$
        new A3Extension( NetworkModelPlugin.EXTENSION_POINT_ID, "network.iprocess" ), //$NON-NLS-N$
        new A3Extension( TypePlugin.EXTENSION_POINT_ID, "type.iprocess" ), //$NON-NLS-N$
    };

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        final List<A3Extension> list = new ArrayList<A3Extension>();
        // The property is read on every call. When it is unset, System.getProperty gives null and
        // the literal-first equals returns false, so the result is an empty list, as it is for any
        // other value such as "true".
        if ( "enabled".equals( System.getProperty( "com.ibm.rational.rit.action.BPM" ) ) ) { //$NON-NLS-N$
            // Copies the array's elements into a new list, so callers that change the returned
            // list leave m_extensions untouched.
            list.addAll( Arrays.asList( m_extensions ) );
        }

        return list;
    }

    @Override
    public Object getInstance( final String extensionID ) {
        // extensionID must be non-null, since equals is called on it.
        if ( extensionID.equals( "resource.iprocess" ) ) { //$NON-NLS-N$
            return new EditableResourcePlugin( new IProcessConnectionDefinition( null ), new IProcessConnectionEditableResourceDescriptor(), "ipc", EditStrategy.PHYSICAL_VIEW ); //$NON-NLS-N$
        }else if ( extensionID.equals( "schema.iprocess" ) ) { //$NON-NLS-N$
            return new IProcessSystemFieldsSchemaSource();
        } else if ( extensionID.equals( "item.iprocess" ) ) { //$NON-NLS-N$
            // The resource type name "iprocess_connection_resource" is repeated in the item,
            // physical and network branches and must stay identical in all three.
            return new ApplicationModelPlugin( "iprocess_connection_resource", ApplicationModelRoot.PHYSICAL ); //$NON-NLS-N$
        } else if ( extensionID.equals( "physical.iprocess" ) ) { //$NON-NLS-N$
            return DomainModelPhysicalItemPlugin.createSingleMapping( "iprocess_connection_resource", "bpm_container_resource" ); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ( extensionID.equals( "network.iprocess" ) ) { //$NON-NLS-N$
            return new NetworkModelPlugin( "iprocess_connection_resource", new IProcessConnectionPhysicalHostTranslator() ); //$NON-NLS-N$
        } else if ( extensionID.equals( "type.iprocess" ) ) { //$NON-NLS-N$
            return new IProcessTypePlugin();
        }

        // Reached for any ID not listed in m_extensions.
        return null;
    }

}
