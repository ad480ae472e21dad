package com.talnoro.ghtester.rqm.execution.adapter.internal;

import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.ghtester.rqm.execution.adapter.framework.AdapterDescriptor;
import com.talnoro.ghtester.rqm.execution.adapter.framework.BaseAdapter;
import com.talnoro.ghtester.rqm.execution.adapter.framework.BaseProcessor;

/**
 * Adapter that deals with the RQM server and processing of test tasks through an execution system
 */
public class Adapter extends BaseAdapter {

    /**
     * Create an adapter
     * @param details
     * @param adapter
     * @param processor
     * @param reconnector
     */
    public Adapter(RQMConnection details, AdapterDescriptor adapter, BaseProcessor processor, Reconnector reconnector) {
        // This class adds nothing to BaseAdapter. It is the public concrete type, built from the
        // connection, descriptor, processor and reconnector.
        super(details, adapter, processor, reconnector);
    }
}
