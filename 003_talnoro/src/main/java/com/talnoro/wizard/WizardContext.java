package com.talnoro.wizard;

public class WizardContext {
}
