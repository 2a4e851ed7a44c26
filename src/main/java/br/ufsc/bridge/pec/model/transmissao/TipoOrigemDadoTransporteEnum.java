/*
 * Maps the known origin to its row id; a DadoTransp saved from a local record gets origin 1.
 */
package br.ufsc.bridge.pec.model.transmissao;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Origins of a DadoTransp; the ids are rows of TipoOrigemDadoTransporte (data.sql).
 */
@Getter
@AllArgsConstructor
public enum TipoOrigemDadoTransporteEnum {
	CRIADO_LOCAL(1L);

	private final Long id;
}
