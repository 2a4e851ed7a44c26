/*
 * @Data with one final field: the constructor takes idLote, and keys with equal idLote are equal.
 */
package br.gov.bradebex.esus.transport.service.api.enviodados.detail;

import lombok.Data;

/**
 * Key of the notifications about one lot's sending.
 */
@Data
public class EnvioLoteDetailAsyncKey {
	private final Long idLote;
}
