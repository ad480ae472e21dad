/*
 * Adapts EngineRunResource messages to the shared ServerEngineClient. getHandledClass tells the
 * workspace message handler base which message type this instance takes, and doExecute forwards
 * the command with the reply sender.
 */
package com.talnoro.ghTester.server.engine;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.EngineRunResource;

public class EngineRunResourceHandler extends WorkspaceModelMessageHandler<EngineRunResource> {

    private final ServerEngineClient engineClient;

    public EngineRunResourceHandler(WorkspaceModel model, ServerEngineClient engineClient) {
        super(model);
        this.engineClient = engineClient;
    }

    /**
     * The result is whatever runResource returns; replies go out through replySender, not the
     * event sender.
     */
    @Override
    protected boolean doExecute(WorkspaceModel model, EngineRunResource command, MessageSender replySender,
            MessageSender eventSender) {
        return engineClient.runResource(command, replySender);
    }

    @Override
    protected Class<EngineRunResource> getHandledClass() {
        return EngineRunResource.class;
    }

}
