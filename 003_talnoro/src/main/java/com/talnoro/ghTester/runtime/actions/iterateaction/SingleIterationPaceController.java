/*
 * Paces iterations by handing out correlation IDs one at a time: each allowIteration call queues
 * an ID, and iterationStarting blocks until one is available and returns it. terminate sets a flag
 * and queues an empty string so that a thread blocked in iterationStarting wakes up and the
 * caller's loop can then see isTerminated. A separate map pairs correlation IDs with run iteration
 * IDs, and the getter hands each pairing out once.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction.IterationPaceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SingleIterationPaceController implements IterationPaceController {
    private static final Logger logger = Logger.getLogger(SingleIterationPaceController.class.getName());

    /**
     * Unbounded FIFO, so each queued ID releases one iterationStarting call, in the order the IDs
     * were allowed.
     */
    private final BlockingQueue<String> loopControl = new LinkedBlockingQueue<String>();
    private volatile boolean terminated = false;
    private final IterationNotRunHandler notRunHandler;
    /**
     * A second set for the same correlation ID replaces the earlier run iteration ID.
     */
    private final Map<String, String> iterationIdMap = new HashMap<String, String>();

    public SingleIterationPaceController(IterationNotRunHandler notRunHandler){
        this.notRunHandler = notRunHandler;
    }

    public void allowIteration(String correlationId){
        loopControl.add(correlationId);
    }

    @Override
    public void terminate() {
        terminated = true;
        // The empty sentinel unblocks a thread waiting in take(); without it a terminated
        // controller could leave iterationStarting blocked forever.
        loopControl.add("");
    }

    @Override
    public boolean isTerminated() {
        return terminated;
    }

    @Override
    public String iterationStarting() {
        String ret = null;
        try {
            // Blocks until an ID is queued; on interrupt the method returns null and the interrupt
            // flag is restored.
            ret = this.loopControl.take();
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, "Interrupted starting iteration", e);
            Thread.currentThread().interrupt();
        }
        return ret;
    }

    @Override
    public void iterationStarted() {
    }

    @Override
    public void iterationNotRun(String iterationId, IterationNotRunReason reason) {
        this.notRunHandler.iterationNotRun(iterationId, reason);
    }

	@Override
	public void setRunIterationIdRFT(String correlationId, String iterationId) {
		iterationIdMap.put(correlationId, iterationId);
	}

	@Override
	public String getRunIterationIdRFT(String correlationId) {
		// remove rather than get, so each mapping is returned once; a second lookup or an unknown
		// ID yields null.
		return iterationIdMap.remove(correlationId);
	}
}
