package com.talnoro.fieldactions;

public interface MessageActionProcessorPhaser {
}

