/*
 * Entity tying one received lot to the integration credential it came with; a lot has one such
 * row, while one credential may serve many lots.
 */
package br.ufsc.bridge.pec.model.credencialintegracao;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import br.ufsc.bridge.pec.model.transmissao.RecebimentoLote;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class LoteCredencialIntegracao {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of the one-to-one: the foreign key lives here, and RecebimentoLote maps it back
	 * through "lote".
	 */
	@OneToOne(optional = false)
	private RecebimentoLote lote;

	@ManyToOne(optional = false)
	private CredencialIntegracao credencial;
}
