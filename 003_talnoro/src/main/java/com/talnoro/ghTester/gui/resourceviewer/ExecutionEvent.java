/*
 * Carries the application item that an execution event concerns, together with the object that
 * raised the event.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

import java.util.EventObject;

public class ExecutionEvent extends EventObject {

    private final IApplicationItem m_resource;

    public ExecutionEvent(Object source, IApplicationItem r) {
        super(source);

        m_resource = r;
    }

    public IApplicationItem getIApplicationItem() {
        return m_resource;
    }

}
