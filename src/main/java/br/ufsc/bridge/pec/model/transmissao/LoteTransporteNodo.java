/*
 * Entity holding a lot's situation toward one destination node, one of the
 * SituacaoLoteTransporteNodo rows, which follows from the lot's item-node rows, with the time of
 * the last attempt.
 */
package br.ufsc.bridge.pec.model.transmissao;

import java.time.Instant;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class LoteTransporteNodo {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private LoteTransporte loteTransporte;

	@ManyToOne
	private Node nodoDestino;

	@ManyToOne
	private SituacaoLoteTransporteNodo situacaoLoteTransporte;

	private Instant dtUltimaTentativa;
}
