/*
 * Writes status messages about a data sending to the log at info level, with two flags: whether
 * anything was sent and whether an error occurred.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir;

import br.gov.bradebex.esus.transport.service.api.enviodados.transmitir.EnvioDadosTransmitirAsyncService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Status messages of the sending; this program has no screen for them, so they are logged.
 */
@Service
public class EnvioDadosTransmitirAsyncServiceImpl implements EnvioDadosTransmitirAsyncService {

	private static final Logger log = LoggerFactory.getLogger(EnvioDadosTransmitirAsyncServiceImpl.class);

	@Override
	public void notify(String message, boolean hasEnvio, boolean hasError) {
		// A call with message "done", true and false logs: done (envio: true, erro: false).
		log.info("{} (envio: {}, erro: {})", message, hasEnvio, hasError);
	}
}
