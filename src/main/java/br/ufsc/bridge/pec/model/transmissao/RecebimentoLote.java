/*
 * Entity for one lot received from another installation: who sent it and their identifier, when it
 * arrived, its origin type id, and the originator's lot number.
 */
package br.ufsc.bridge.pec.model.transmissao;

import java.time.Instant;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import br.ufsc.bridge.pec.model.credencialintegracao.LoteCredencialIntegracao;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RecebimentoLote {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String nomeResponsavel;

	private Instant dataRecebimento;

	private Long tipoOrigemDadoTransp;

	private String numIdentificadorResponsavel;

	private Long numLoteOriginadora;

	/**
	 * Inverse side: the foreign key is LoteCredencialIntegracao.lote, so setting only this field
	 * stores nothing.
	 */
	@OneToOne(mappedBy = "lote")
	private LoteCredencialIntegracao loteCredencialIntegracao;
}
