package com.talnoro.fieldactions.masking;

public final class DataMaskConstants {
}

