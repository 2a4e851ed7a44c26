/*
 * Abstract mutable base bean whose Lombok getters implement SyncTransport. Subclasses add nothing,
 * so only their class tells the types apart.
 */
package br.gov.bradebex.esus.transport.ficha;

import br.gov.bradebex.esus.transport.SyncTransport;

import lombok.Data;

/**
 * Fields that every record type carries; one subclass per type of TipoDadoTranspEnum.
 */
@Data
public abstract class FichaTransport implements SyncTransport {
	private String uuid;
	private String cnes;
	private String ine;
	private String codIbge;
}
