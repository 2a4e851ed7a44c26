/*
 * States that a processing run can take, stored by name on its processing row.
 */
package br.ufsc.bridge.pec.model.enums;

public enum StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum {
	EM_PROCESSAMENTO,
	PROCESSADO,
	ERRO
}
