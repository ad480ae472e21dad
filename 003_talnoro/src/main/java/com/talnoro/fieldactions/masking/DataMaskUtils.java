package com.talnoro.fieldactions.masking;

public final class DataMaskUtils {
}

