/*
 * Notifier taking a message and two boolean flags.
 */
package br.gov.bradebex.esus.transport.service.api.enviodados.transmitir;

public interface EnvioDadosTransmitirAsyncService {

	void notify(String message, boolean hasEnvio, boolean hasError);
}
