/*
 * Runs a selected resource ID through a predicate and reports the outcome to a pass visitor or to
 * a ValidationFailed handler. validate cancels any earlier task and records the ID. If the
 * predicate is still the shared default, it calls the pass visitor at once; otherwise it starts a
 * SwingWorker that applies the predicate off the event thread and dispatches the result in done.
 * Only the worker currently stored in m_worker may report. The handlers start as no-op objects, so
 * validate can be called before any setter.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.lang.Visitor;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Simple task which pushes resource ID through a predicate.
 */
public class SelectionValidator {
    
    private class Worker extends SwingWorker<Boolean, Void> {

        @Override
        protected Boolean doInBackground() throws Exception {
            // This runs on a background thread; m_resourceId is volatile, so this read sees the
            // value that validate wrote on another thread.
            return m_validator.apply(m_resourceId);
        }
        
        @Override
        protected void done() {
            // done runs on the event thread. A worker that a later validate or dispose has
            // replaced or cleared no longer matches m_worker, so it drops its result.
            if (m_worker != this) {
                return;
            }
            try {
                if (get()) {
                    m_passed.visit(m_resourceId);
                } else {
                    m_failure.failed(SelectionValidator.this);
                }
            } catch (CancellationException | InterruptedException e) {
                // task is not interested
            } catch (ExecutionException e) {
                // An exception thrown by the predicate is reported the same way as a false result.
                m_failure.failed(SelectionValidator.this);
            }
        }
        
    }
    
    private static Predicate<String> ALWAYS_PASS = Predicates.alwaysTrue();
    
    private Predicate<String> m_validator = ALWAYS_PASS;
    private Visitor<String> m_passed = new Visitor<String>() {
        @Override
        public void visit(String visited) {
        }
    };
    private ValidationFailed m_failure = new ValidationFailed() {
        @Override
        public void failed(SelectionValidator validator) {
        }
        @Override
        public void addFailListener(Visitor<String> postFail) {
        }
        @Override
        public void cancel() {
        }
    };
    
    private volatile String                      m_resourceId;
    private SwingWorker<Boolean, Void>           m_worker;

    void setValidator(Predicate<String> validator) {
        m_validator = validator;
    }
    
    Predicate<String> getValidator() {
        return m_validator;
    }

    Visitor<String> getOnPassed() {
        return m_passed;
    }
    
    void setOnPassed(Visitor<String> onPassed) {
        m_passed = onPassed;
    }

    ValidationFailed getOnFailure() {
        return m_failure;
    }
    
    void setOnFailure(ValidationFailed onFailure) {
        m_failure = onFailure;
    }

    String getCurrentResourceId() {
        return m_resourceId;
    }

    void validate(String resourceId) {
        X_cancelCurrentTask();
        m_resourceId = resourceId;
        
        // This is an identity comparison, so only the shared default predicate skips the worker; a
        // different always-true predicate still runs in the background.
        if (ALWAYS_PASS == m_validator) {
            m_passed.visit(resourceId);
        } else {
            m_worker = new Worker();
            m_worker.execute();
        }
    }
    
    void dispose() {
        X_cancelCurrentTask();
    }
    
    private void X_cancelCurrentTask() {
        // Only an unfinished worker is cancelled; the reference is always cleared. m_failure.cancel()
        // runs on every validate and dispose, even when no worker was started.
        if (m_worker != null && ! m_worker.isDone()) {
            m_worker.cancel(true);
        }
        m_worker = null;
        
        if (m_failure != null) {
            m_failure.cancel();
        }
    }
    
}
