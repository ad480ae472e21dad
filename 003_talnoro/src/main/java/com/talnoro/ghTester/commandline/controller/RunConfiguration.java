/*
 * Models a versioned run configuration as an ordered list of stubs, with Jackson getter and setter
 * annotations binding each stub property to a snake_case JSON name. Each Stub carries identifying
 * strings plus string-keyed maps of PassThroughConfig and ResponseTimeConfig entries, and each of
 * those nested configs holds its own string property map. The Stub map setters merge into maps
 * that every Stub creates up front, while the nested config setters swap in the given map. Stub
 * equality and hashing use only the five identifying strings and ignore every map.
 */
package com.talnoro.ghTester.commandline.controller;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level configuration object: a version number plus the stubs in list order.
 */
public class RunConfiguration {
    /**
     * Carries no Jackson annotation, so it binds under the bean name taken from getVersion and
     * setVersion.
     */
    private long version;
    /**
     * Starts as an empty list, so a fresh instance never returns null from getStubs; setStubs
     * replaces the reference outright with whatever list it is given.
     */
    private List<Stub> stubs = new ArrayList<Stub>();

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<Stub> getStubs() {
        return stubs;
    }

    public void setStubs(List<Stub> stubs) {
        this.stubs = stubs;
    }

    public static class Stub {
        private String stubId;
        private String jobId;
        private String resultId;
        private String environmentName;
        private String datasetsOverride;
        /**
         * Unlike the other maps this one is not initialised and its setter replaces the reference,
         * so it stays null until a value is set.
         */
        private Map<String, String> transportRoutingIds;
        /**
         * These three maps are final and created here; their setters merge entries in, and their
         * getters return the live map, so changes a caller makes through a getter change this
         * stub.
         */
        private final Map<String, PassThroughConfig> passThroughConfigs = new HashMap<>();
        private final Map<String, ResponseTimeConfig> responseTimeConfigs = new HashMap<>();
        private final Map<String, String> properties = new HashMap<String, String>();

        @JsonGetter("stub_id")
        public String getStubId() {
            return stubId;
        }

        @JsonSetter("stub_id")
        public void setStubId(String stubId) {
            this.stubId = stubId;
        }

        @JsonGetter("job_id")
        public String getJobId() {
            return jobId;
        }

        @JsonSetter("job_id")
        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        @JsonGetter("result_id")
        public String getResultId() {
            return resultId;
        }

        @JsonSetter("result_id")
        public void setResultId(String resultId) {
            this.resultId = resultId;
        }

        @JsonGetter("environment_name")
        public String getEnvironmentName() {
            return environmentName;
        }

        @JsonSetter( "environment_name")
        public void setEnvironmentName(String environmentName) {
            this.environmentName = environmentName;
        }

        @JsonGetter("datasets_override")
        public String getDatasetsOverride() {
            return datasetsOverride;
        }

        @JsonSetter("datasets_override")
        public void setDatasetsOverride(String datasetsOverride) {
            this.datasetsOverride = datasetsOverride;
        }

        @JsonGetter("transport_routing_ids")
        public Map<String, String> getTransportRoutingIds() {
            return transportRoutingIds;
        }
        @JsonSetter( "transport_routing_ids")
        public void setTransportRoutingIds(Map<String, String> transportRoutingIds) {
            this.transportRoutingIds = transportRoutingIds;
        }

        @JsonGetter("pass_through_configs")
        public Map<String, PassThroughConfig> getPassThroughConfigs() {
            return passThroughConfigs;
        }

        @JsonSetter("pass_through_configs")
        public void setPassThroughConfigs(Map<String, PassThroughConfig> map) {
            // putAll merges rather than replaces: with existing {a: X}, setting {a: Z, b: Y}
            // leaves {a: Z, b: Y}, and an existing key absent from the argument stays.
            this.passThroughConfigs.putAll(map);
        }

        @JsonGetter("response_time_configs")
        public Map<String, ResponseTimeConfig> getRepsonseTimeConfigs() {
            return this.responseTimeConfigs;
        }

        @JsonSetter("response_time_configs")
        public void setResponseTimeConfigs(Map<String, ResponseTimeConfig> map) {
            // Same merging rule as the pass-through map: keys already present are overwritten and
            // all other existing entries are kept.
            this.responseTimeConfigs.putAll(map);
        }


        @JsonGetter("properties")
        public Map<String, String> getProperties() {
            return properties;
        }

        @JsonSetter("properties")
        public void setProperties(Map<String, String> map) {
            // Calling this twice adds both maps' entries to the same map, with the later call
            // winning on any shared key.
            this.properties.putAll(map);
        }

        /**
         * Combines the same five strings that equals compares, each null counting as 0, by
         * multiplying the running total by 31 before adding the next field; equal stubs therefore
         * always hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((datasetsOverride == null) ? 0 : datasetsOverride.hashCode());
            result = prime * result + ((environmentName == null) ? 0 : environmentName.hashCode());
            result = prime * result + ((jobId == null) ? 0 : jobId.hashCode());
            result = prime * result + ((resultId == null) ? 0 : resultId.hashCode());
            result = prime * result + ((stubId == null) ? 0 : stubId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof Stub))
                return false;
            Stub other = (Stub) obj;
            if (datasetsOverride == null) {
                if (other.datasetsOverride != null)
                    return false;
            } else if (!datasetsOverride.equals(other.datasetsOverride))
                return false;
            if (environmentName == null) {
                if (other.environmentName != null)
                    return false;
            } else if (!environmentName.equals(other.environmentName))
                return false;
            if (jobId == null) {
                if (other.jobId != null)
                    return false;
            } else if (!jobId.equals(other.jobId))
                return false;
            if (resultId == null) {
                if (other.resultId != null)
                    return false;
            } else if (!resultId.equals(other.resultId))
                return false;
            if (stubId == null) {
                if (other.stubId != null)
                    return false;
            } else if (!stubId.equals(other.stubId))
                return false;
            return true;
        }
    }

    /**
     * Value type stored per key in Stub's pass-through map; its fields are package-private, so
     * code in this package can read them without the getters.
     */
    public static class PassThroughConfig {
        String behaviour;
        String transportType;
        Map<String, String> properties = new HashMap<>();

        @JsonGetter("behaviour")
        public String getBehaviour() {
            return this.behaviour;
        }

        @JsonSetter("behaviour")
        public void setBehaviour(String behaviour) {
            this.behaviour = behaviour;
        }

        @JsonGetter("transport_type")
        public String getTransportType() {
            return transportType;
        }

        @JsonSetter("transport_type")
        public void setTransportType(String transportType) {
            this.transportType = transportType;
        }

        @JsonGetter("properties")
        public Map<String, String> getProperties() {
            return properties;
        }

        @JsonSetter("properties")
        public void setProperties(Map<String, String> properties) {
            // Replaces the reference instead of merging, unlike Stub.setProperties, so earlier
            // entries are dropped and a null argument leaves the field null.
            this.properties = properties;
        }
    }

    /**
     * Value type stored per key in Stub's response-time map; it carries nothing but a string
     * property map.
     */
    public static class ResponseTimeConfig {
        Map<String, String> properties = new HashMap<>();

        @JsonGetter("properties")
        public Map<String, String> getProperties() {
            return this.properties;
        }
        @JsonSetter("properties")
        public void setProperties( Map<String, String> properties) {
            // Replaces the stored map outright, as PassThroughConfig does, rather than merging.
            this.properties = properties;
        }
    }
}
