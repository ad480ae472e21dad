package com.talnoro.wizard;

public class WizardProcessingException extends Exception {
}
