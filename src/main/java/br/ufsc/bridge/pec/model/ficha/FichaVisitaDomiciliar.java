/*
 * Entity holding a home-visit record's identifiers (UUID, CNES, INE, IBGE code) and the flag set
 * once it is sent.
 */
package br.ufsc.bridge.pec.model.ficha;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A home-visit record created at this installation; enviado once it went into a DadoTransp.
 */
@Entity
@Getter
@Setter
public class FichaVisitaDomiciliar {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The tests pass this value on as the DadoTransp uuidDadoSerializado and use that to find the
	 * stored record again.
	 */
	private String uuid;

	private String cnes;

	private String ine;

	private String codIbge;

	private Boolean enviado;
}
