package com.talnoro.tags;

public interface TagFrameProvider {
}

