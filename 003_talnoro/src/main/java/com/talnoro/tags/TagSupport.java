package com.talnoro.tags;

public class TagSupport {
}

