/*
 * Entity for a lot's situation toward a node; the constants are row ids, so code can compare ids
 * without loading rows, and the tests see 3 when some items arrived and 4 when all did.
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
public class SituacaoLoteTransporteNodo {

	public static final Long NAO_ENVIADO = 1L;
	public static final Long ENVIANDO = 2L;
	public static final Long PARCIALMENTE_ENVIADO = 3L;
	public static final Long TOTALMENTE_ENVIADO = 4L;

	@Id
	private Long id;

	private String descricao;
}
