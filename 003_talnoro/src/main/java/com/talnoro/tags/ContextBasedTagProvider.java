package com.talnoro.tags;

public interface ContextBasedTagProvider {
}

