package com.talnoro.fieldactions;

public interface FieldActionEditingContext {
}

