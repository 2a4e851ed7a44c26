/*
 * Entity for a send lot: creation time, IBGE code, whether it is a retransmission, and the time of
 * the last attempt; its records sit in LoteTransporteItem rows.
 */
package br.ufsc.bridge.pec.model.transmissao;

import java.time.Instant;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class LoteTransporte {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Instant dataCriacao;

	private String codIbge;

	private Boolean isLoteRetransmissao;

	private Instant dataUltimaTentativa;
}
