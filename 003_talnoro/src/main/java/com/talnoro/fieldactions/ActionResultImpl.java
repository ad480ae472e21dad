package com.talnoro.fieldactions;

public class ActionResultImpl implements ActionResult {
}

