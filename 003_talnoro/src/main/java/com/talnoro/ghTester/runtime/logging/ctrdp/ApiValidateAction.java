package com.talnoro.ghTester.runtime.logging.ctrdp;

/**
 * Activity for the validate action.
 */
public interface ApiValidateAction extends ApiAbstractAction {


}
