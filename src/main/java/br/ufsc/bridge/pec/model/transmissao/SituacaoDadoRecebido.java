/*
 * Entity for the situations a received record can be in, identified only by id.
 */
package br.ufsc.bridge.pec.model.transmissao;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * Lookup table; its rows are in data.sql.
 */
@Entity
@Getter
@Setter
public class SituacaoDadoRecebido {

	@Id
	private Long id;
}
