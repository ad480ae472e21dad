/*
 * Adapts EngineUpdateResource messages to the shared ServerEngineClient. getHandledClass tells the
 * workspace message handler base which message type this instance takes, and doExecute forwards
 * the command with the reply sender.
 */
package com.talnoro.ghTester.server.engine;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.EngineUpdateResource;

public class EngineUpdateResourceHandler extends WorkspaceModelMessageHandler<EngineUpdateResource> {

    private final ServerEngineClient engineClient;

    public EngineUpdateResourceHandler(WorkspaceModel model, ServerEngineClient engineClient) {
        super(model);
        this.engineClient = engineClient;
    }

    /**
     * The result is whatever updateResource returns; replies go out through replySender, not the
     * event sender.
     */
    @Override
    protected boolean doExecute(WorkspaceModel model, EngineUpdateResource command, MessageSender replySender,
            MessageSender eventSender) {
        return engineClient.updateResource(command, replySender);
    }

    @Override
    protected Class<EngineUpdateResource> getHandledClass() {
        return EngineUpdateResource.class;
    }

}
