package com.talnoro.tags;

public class RepeatFinished {
}

