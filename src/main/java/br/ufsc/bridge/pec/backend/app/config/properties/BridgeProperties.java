/*
 * Binds the bridge.envio.* settings, e.g. bridge.envio.batch-size, into the nested Envio object.
 * The final field is filled through its getter, so it needs no setter.
 */
package br.ufsc.bridge.pec.backend.app.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The bridge.* settings of application.properties.
 */
@Data
@Component
@ConfigurationProperties(prefix = "bridge")
public class BridgeProperties {

	private final Envio envio = new Envio();

	@Data
	public static class Envio {
		private int batchSize;
		private boolean continueOnError;
		private boolean logUUIDEnabled;
	}
}
