/*
 * Contract: disconnect an editable resource, and expose a context.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.EditableResource;

public interface Disconnector
{
    void disconnect(EditableResource resource);
    
    DisconnectorContext getContext();
}
