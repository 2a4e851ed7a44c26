/*
 * Entity with one row per record of a RecebimentoLote, keyed by the record's UUID.
 */
package br.ufsc.bridge.pec.model.transmissao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

/**
 * A record received in a receiving lot: its situation (SituacaoDadoRecebido) or, when it was
 * rejected, its validation errors.
 */
@Entity
@Getter
@Setter
public class RecebimentoLoteItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private RecebimentoLote lote;

	private String uuid;

	@ManyToOne
	private SituacaoDadoRecebido situacao;

	/**
	 * An unbounded text column, so an error list of any length fits.
	 */
	@Column(columnDefinition = "text")
	private String erros;
}
