package com.talnoro.fieldactions;

public class DefaultFieldActionProcessingContext implements FieldActionProcessingContext {
}

