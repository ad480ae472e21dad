package com.talnoro.wizard;

public interface WizardContextListener {
}
