package com.talnoro.fieldactions;

/** Decides which kinds of field action an editor offers. */
public interface ActionTypeMediator {

	boolean isSupportedAction(Class<? extends FieldAction> actionType);
}
