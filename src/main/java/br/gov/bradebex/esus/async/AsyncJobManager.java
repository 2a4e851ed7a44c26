/*
 * Sink for background-job notifications that writes each one to the log instead of showing it.
 */
package br.gov.bradebex.esus.async;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Notifications of background jobs; this program has no screen for them, so they are logged.
 */
@Component
public class AsyncJobManager {

	private static final Logger log = LoggerFactory.getLogger(AsyncJobManager.class);

	/**
	 * Logs at INFO; a null key or message is printed as "null".
	 */
	public void notify(Object key, Object message) {
		log.info("{}: {}", key, message);
	}
}
