/*
 * Adapts EngineStopExecutions messages to the shared ServerEngineClient. getHandledClass tells the
 * workspace message handler base which message type this instance takes, and doExecute forwards
 * the command with the reply sender.
 */
package com.talnoro.ghTester.server.engine;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.EngineStopExecutions;

public class EngineStopExecutionsHandler extends WorkspaceModelMessageHandler<EngineStopExecutions> {

    private final ServerEngineClient engineClient;

    public EngineStopExecutionsHandler(WorkspaceModel model, ServerEngineClient engineClient) {
        super(model);
        this.engineClient = engineClient;
    }

    /**
     * The result is whatever stopExecution returns; replies go out through replySender, not the
     * event sender.
     */
    @Override
    protected boolean doExecute(WorkspaceModel model, EngineStopExecutions command, MessageSender replySender, MessageSender eventSender) {
        return engineClient.stopExecution(command, replySender);
    }

    @Override
    protected Class<EngineStopExecutions> getHandledClass() {
        return EngineStopExecutions.class;
    }

}
