package com.talnoro.fieldactions.validate;

public interface AssertAction {
}

