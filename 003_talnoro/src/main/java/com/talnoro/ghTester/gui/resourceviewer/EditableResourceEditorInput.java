/*
 * Wraps an EditableResource as an editor input so an editor can be opened on it and matched again
 * later. Two inputs are equal when their wrapped resources are equal or both null, and the hash is
 * built from the wrapped resource's own hash. The name comes from the resource's ID.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.eclipse.ui.IEditorInput;
import com.talnoro.ghTester.gui.EditableResource;

public class EditableResourceEditorInput implements IEditorInput {

    private final EditableResource m_editableResource;

    public EditableResourceEditorInput( final EditableResource m_editableResource ) {
        super();
        this.m_editableResource = m_editableResource;
    }

    /* (non-Javadoc)
     * @see com.talnoro.eclipse.ui.IEditorInput#getAdapter(java.lang.Class)
     */
    @Override
    public Object getAdapter( final Class adapter ) {
        // Returns the wrapped resource when it is an instance of the asked-for adapter class.
        return adapter.isInstance( m_editableResource ) ? m_editableResource : null;
    }

    /* (non-Javadoc)
     * @see com.talnoro.eclipse.ui.IEditorInput#getName()
     */
    @Override
    public String getName() {
        // The editor name is the resource's ID.
        return m_editableResource.getID();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the usual 31-based pattern over the single wrapped resource, with null counting as
        // 0, so it agrees with equals.
        result = prime * result + (( m_editableResource == null ) ? 0 : m_editableResource.hashCode() );
        return result;
    }

    @Override
    public boolean equals( final Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( obj == null ) {
            return false;
        }
        if( !( obj instanceof EditableResourceEditorInput ) ) {
            return false;
        }
        final EditableResourceEditorInput other = ( EditableResourceEditorInput )obj;
        // Two inputs that both wrap null are equal; otherwise the resource's own equals decides.
        if( m_editableResource == null ) {
            if( other.m_editableResource != null ) {
                return false;
            }
        } else if( !m_editableResource.equals( other.m_editableResource ) ) {
            return false;
        }
        return true;
    }

}
