package com.talnoro.tags.context;

public interface ITagContext {
}

