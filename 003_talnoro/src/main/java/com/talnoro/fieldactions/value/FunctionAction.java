package com.talnoro.fieldactions.value;

public interface FunctionAction {
}

