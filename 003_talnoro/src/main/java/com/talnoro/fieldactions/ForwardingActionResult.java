package com.talnoro.fieldactions;

public abstract class ForwardingActionResult implements ActionResult {
}

