/*
 * Mutable @Data holder; clientVersion is stored as text and is never parsed here.
 */
package br.gov.bradebex.esus.transport.common.api.sync;

import lombok.Data;

/**
 * What the server keeps of a sync session: the client's version and the receiving lot of its
 * records (null until the first record arrives).
 */
@Data
public class SessaoSincronizacaoSyncDTO {
	private String clientVersion;
	private Long recebimentoLoteId;
}
