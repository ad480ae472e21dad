package com.talnoro.fieldactions;

public interface ActionResult {
}

