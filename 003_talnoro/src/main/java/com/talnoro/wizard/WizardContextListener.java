package com.talnoro.wizard;

/** Told each time an attribute of a wizard context is set. */
public interface WizardContextListener {

	void attributeChanged(Object attribute, Object oldValue, Object newValue);
}
