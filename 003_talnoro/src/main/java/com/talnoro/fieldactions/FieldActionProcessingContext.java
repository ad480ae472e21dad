package com.talnoro.fieldactions;

public interface FieldActionProcessingContext {
}

