package com.talnoro.wizard;

public interface WizardButtonMeditator {
}
