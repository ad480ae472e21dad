package com.talnoro.fieldactions.masking.integrity;

public class DefaultIntegrityProperties implements IntegrityProperties {
}

