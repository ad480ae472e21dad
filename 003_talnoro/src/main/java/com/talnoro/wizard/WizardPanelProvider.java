package com.talnoro.wizard;

public interface WizardPanelProvider {
}
