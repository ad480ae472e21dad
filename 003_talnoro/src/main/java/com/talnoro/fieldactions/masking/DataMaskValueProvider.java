package com.talnoro.fieldactions.masking;

public interface DataMaskValueProvider {
}

