package com.talnoro.tags;

public final class TagExpressions {
}

