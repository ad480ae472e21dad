package com.talnoro.fieldactions.masking.integrity;

public interface IntegrityProperties {
}

