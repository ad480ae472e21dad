package com.talnoro.fieldactions;

public interface ActionResultCollection {
}

