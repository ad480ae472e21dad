/*
 * Adapts the schema library component to a JFace ISelectionProvider. The constructor registers
 * this object with the component, and each schemaSelected callback sends every registered listener
 * a StructuredSelection of the selected schema source ID strings. In the other direction,
 * setSelection selects a schema in the component by ID, taken from the first element when it is an
 * IComponentNode or a String.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Provides the way for the properties page to listen to selections in the schema library component.
 */
public class SchemaLibrarySelectionProvider implements ISelectionProvider, SchemaLibraryComponentListener {

	private final SchemaLibraryComponent m_schemaLibraryComponent;
    /**
     * Adding the same listener twice keeps a single entry, so each listener gets one event per
     * selection.
     */
    private final List<ISelectionChangedListener> m_listeners = new ArrayList<ISelectionChangedListener>();

    public SchemaLibrarySelectionProvider(SchemaLibraryComponent schemaExplorerTree) {
        this.m_schemaLibraryComponent = schemaExplorerTree;
        // This registration is the only route by which schemaSelected calls reach this provider.
        this.m_schemaLibraryComponent.addListener(this);
    }

    /**
     * Adding or removing library schemas fires no selection event.
     */
    @Override
    public void librarySchemaChanged()
    {
    	// Ignore
    }


	@Override
	public void schemaSelected() {
		fireSelectionEvent();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		m_listeners.remove(listener);
	}

    private void fireSelectionEvent() {
        for( ISelectionChangedListener listener : m_listeners ) {
            // A fresh event and selection are built for each listener, so each one sees the
            // component's IDs as they are at its own call.
            SelectionChangedEvent event = new SelectionChangedEvent( this, getSelection() );
            listener.selectionChanged( event );
        }
    }

    @Override
	public ISelection getSelection() {
        List<String> itemIDs = new ArrayList<String>();

        for( String selectedSchemaID : m_schemaLibraryComponent.getSelectedSchemaSourceIDs() ) {
            itemIDs.add(selectedSchemaID);
		}

		return new StructuredSelection( itemIDs );
	}

	@Override
	public void setSelection( ISelection selection ) {
        // Non-structured or empty selections are ignored, and only the first element is used.
        if ( selection instanceof StructuredSelection && !selection.isEmpty() ) {
            Object firstElement = ((StructuredSelection) selection).getFirstElement();
            if (firstElement != null) {
            	// Elements of any other type leave the component's selection unchanged.
            	if(firstElement instanceof IComponentNode ){
            		m_schemaLibraryComponent.setSchemaSelection( ((IComponentNode) firstElement).getID(), null, null );
            	}
            	else if( firstElement instanceof String){
            		m_schemaLibraryComponent.setSchemaSelection( (String )firstElement, null, null );
            	}

            }
        }
	}
}
