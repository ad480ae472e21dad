/*
 * Adapts ResponseConfig to a ResourceDataModel by supplying a handler that tells the model how to
 * create, copy, save and restore configs. Every new entry comes from the supplied default provider
 * whatever the resource id. Persistence is delegated to ResponseConfig's saveState and create.
 */
package com.talnoro.ghTester.stub.responsetimes;

import com.talnoro.config.Config;
import com.talnoro.ghTester.stub.ui.v2.operationtable.DataHandler;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceDataModel;
import com.talnoro.lang.Provider;

public class ResponseTimesDataModel {
	
	private static class ResponseConfigDataHandler implements DataHandler<ResponseConfig> {

		private final Provider<ResponseConfig> defaultConfig;

		ResponseConfigDataHandler(Provider<ResponseConfig> defaultConfig) {
			this.defaultConfig = defaultConfig;
		}
		
		/**
		 * Returns the same instance; ResponseConfig exposes no mutators, so no copy is made.
		 */
		public ResponseConfig createCopy(ResponseConfig data) {
			return data;
		}

		public ResponseConfig createNew(String resourceId) {
			return this.defaultConfig.get();
		}

		public void saveToConfig(Config config, ResponseConfig data) {
			data.saveState(config);
		}

		public ResponseConfig restoreFromConfig(Config config) {
			return ResponseConfig.create(config);
		}
		
	}
	
public static ResourceDataModel<ResponseConfig> create(Provider<ResponseConfig> defaultConfig) {
	return new ResourceDataModel<ResponseConfig>(new ResponseConfigDataHandler(defaultConfig));
	}

}
