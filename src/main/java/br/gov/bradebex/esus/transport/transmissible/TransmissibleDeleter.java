/*
 * Contract for removing the stored record behind a cancelled transmissible, given its DTO.
 */
package br.gov.bradebex.esus.transport.transmissible;

/**
 * Deletes the local record of a cancelled transmissible.
 */
public interface TransmissibleDeleter {

	void delete(TransmissibleDto dto);
}
