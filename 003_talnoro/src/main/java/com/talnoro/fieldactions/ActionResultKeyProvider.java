package com.talnoro.fieldactions;

public interface ActionResultKeyProvider {
}

