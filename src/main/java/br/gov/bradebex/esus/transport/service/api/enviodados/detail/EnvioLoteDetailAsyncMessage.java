/*
 * Mutable @Data bean; all fields are boxed and start null.
 */
package br.gov.bradebex.esus.transport.service.api.enviodados.detail;

import lombok.Data;

/**
 * Progress of one lot's sending to one node.
 */
@Data
public class EnvioLoteDetailAsyncMessage {
	private Long idLote;
	private Long idNodo;
	private Long countEnvio;
	private Boolean finished;
	private String situacaoDesc;
}
