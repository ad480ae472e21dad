package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.wizard.WizardPanel;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A command that behaves like a wizard
 */
public interface CreateTriggerCommand {

    /**
     * @return the next panel in the sequence for this command
     */
    WizardPanel doNext();

    /**
     * These decide, from the given panel ids, whether Finish or Next may proceed.
     */
    boolean validateFinish( List<String> panelIds );

    boolean validateNext( List<String> panelIds );

    boolean processFinish( IProgressMonitor monitor );

}
