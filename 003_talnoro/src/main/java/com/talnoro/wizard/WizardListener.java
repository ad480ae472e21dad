package com.talnoro.wizard;

public interface WizardListener {
}
