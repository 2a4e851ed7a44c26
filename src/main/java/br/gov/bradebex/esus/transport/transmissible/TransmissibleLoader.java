/*
 * Contract for reading one record by id into its transport form T.
 */
package br.gov.bradebex.esus.transport.transmissible;

/**
 * Reads a record by id into its transport form.
 */
public interface TransmissibleLoader<T> {

	T load(Long idDado);
}
