/*
 * Holds a response-time mode plus string values keyed by delay parameter, assembled through a
 * mutable builder and read-only afterwards. saveState writes the mode under "type" and one "param"
 * child per entry, holding "key" and "value", into a Config. create reads that same layout back
 * through the builder, so the two methods must keep these names in step.
 */
package com.talnoro.ghTester.stub.responsetimes;

import com.talnoro.config.Config;

import java.util.HashMap;
import java.util.Map;

public class ResponseConfig {
	public static class Builder {

		private final ResponseTimeType type;

		private final Map<DelayParameter, String> parameters;

		
		public Builder(ResponseTimeType type) {
			this.type = type;
			this.parameters = new HashMap<DelayParameter, String>();
		}
		
		public Builder setParameter(DelayParameter parameter, String value) {
			this.parameters.put(parameter, value);
			return this;
		}
		
		/**
		 * Copies the builder's entries into the new instance, so later setParameter calls on the
		 * builder leave configs already built unchanged.
		 */
		public ResponseConfig build() {
			ResponseConfig ret = new ResponseConfig(type);
			ret.parameters.putAll(parameters);
			return ret;
		}
		
	}
	
	private final ResponseTimeType type;
	private final Map<DelayParameter, String> parameters;
	
	private ResponseConfig(ResponseTimeType type) {
		this.type = type;
		this.parameters = new HashMap<DelayParameter, String>();
	}
	
	public ResponseTimeType getType() {
		return type;
	}
	
	/**
	 * Returns null for a parameter that was never set.
	 */
	public String getValue(DelayParameter parameter) {
		return this.parameters.get(parameter);
	}
	
	public void saveState(Config config) {
		config.set("type", type);
		for (Map.Entry<DelayParameter, String> param : this.parameters.entrySet()){
			Config entry = config.createNew("param");
			entry.set("key", param.getKey());
			entry.set("value", param.getValue());
			config.addChild(entry);
		}
	}
	
	public static ResponseConfig create(Config config){
		Builder builder = new Builder(config.getEnum(ResponseTimeType.class, "type"));
		
		for (Config param : config.getChildrenCalled("param")){
			builder.setParameter(param.getEnum(DelayParameter.class, "key"), 
					param.getString("value"));
		}
		return builder.build();
	}
	
}
