/*
 * The record must already be stored under that uuid, because HistoricoProcessUUID looks it up
 * first.
 */
package br.gov.bradebex.esus.transport.processor;

/**
 * Processes a received record, found by its uuid, after it is stored.
 */
public interface DadoTransportProcessUUID {

	void process(String uuidDadoSerializado);
}
