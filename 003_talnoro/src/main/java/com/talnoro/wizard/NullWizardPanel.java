/*
 * A deprecated wizard panel whose only content is a titled border taken from a message. Every
 * validation and capability check returns false, next returns null, and display and finish do
 * nothing.
 */
package com.talnoro.wizard;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.List;

import javax.swing.border.TitledBorder;

/**
 * A {@link WizardPanel} implementation that displays nothing, has no next
 * panel and cannot finish.
 */
@Deprecated
public class NullWizardPanel extends WizardPanel {
	public NullWizardPanel() {
		super();
		setBorder(new TitledBorder(GHMessages.NullWizardPanel_nullWizardPanel));
	}

	@Override
    public void display() {
	}

    @Override
    public boolean hasNext() {
        return false;
    }

    /**
     * Returns false without adding anything to the errors list.
     */
    @Override
    public boolean validateNext(List errors) {
        return false;
    }

    @Override
    public WizardPanel next() {
        return null;
    }

    @Override
    public boolean canFinish() {
        return false;
    }

    @Override
    public boolean validateFinish(List errors) {
        return false;
    }

    @Override
    public void finish() {
	}
}
