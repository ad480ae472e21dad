/*
 * Disconnects a physical resource by reinitialising its transport, which is looked up in the
 * transport manager for the project's current environment. A single static context instance serves
 * every disconnector; it enables and shows the action only for a non-empty selection.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.ghTester.gui.EditableResource;

import org.eclipse.jface.viewers.ISelection;

public class TransportDisconnector implements Disconnector {
    private static final DisconnectorContext m_context = new TransportDisconnectorContext();

    @Override
    public void disconnect(EditableResource physicalResource) {
        try {
            TransportManager transportManager = physicalResource.getProject().getTransportManager(physicalResource.getProject().getEnvironmentRegistry().getEnvironmentID());
            Transport transport = transportManager.getInstance(physicalResource.getID());

            transport.reinitialise();
        } catch (TransportManagerException e) {
            // Lookup failures surface as an unchecked RuntimeException that wraps the
            // TransportManagerException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public DisconnectorContext getContext() {
        return m_context;
    }

    private static class TransportDisconnectorContext implements DisconnectorContext {
        @Override
        public boolean isEnabled(final ISelection selection) {
            // A null or empty selection disables the action, and isVisable mirrors isEnabled.
            if (selection == null || selection.isEmpty()) {
                return false;
            }

            return true;
        }

        @Override
        public boolean isVisable(final ISelection selection) {
            return isEnabled(selection);
        }
    }
}
