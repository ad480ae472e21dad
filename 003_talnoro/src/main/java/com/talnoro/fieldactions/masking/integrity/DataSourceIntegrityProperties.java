package com.talnoro.fieldactions.masking.integrity;

public class DataSourceIntegrityProperties implements IntegrityProperties {
}

