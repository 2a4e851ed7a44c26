/*
 * Read-only uuid and origin codes of a record; FichaTransport implements it.
 */
package br.gov.bradebex.esus.transport;

/**
 * A record in transport form, with the fields that identify where it comes from.
 */
public interface SyncTransport {

	String getUuid();

	String getCnes();

	String getIne();

	String getCodIbge();
}
