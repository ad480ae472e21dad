package com.talnoro.tags;

public interface TagReferencer {
}

