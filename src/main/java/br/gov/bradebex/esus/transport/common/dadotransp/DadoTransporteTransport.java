/*
 * Mutable @Data bean. revisao and cancelado are boxed so an absent value stays null, and equals
 * compares dadoSerializado by content. Sender and originator are separate objects.
 */
package br.gov.bradebex.esus.transport.common.dadotransp;

import lombok.Data;

/**
 * A received record in transport form, read from its DadoTransporteThrift.
 */
@Data
public class DadoTransporteTransport {
	private String uuidDadoSerializado;
	private Long tipoDadoSerializado;
	private String cnesDadoSerializado;
	private String codIbge;
	private String ineDadoSerializado;
	private Long numLote;
	private byte[] dadoSerializado;
	private DadoInstalacaoTransport remetente;
	private DadoInstalacaoTransport originadora;
	private VersaoTransport versao;
	private Integer revisao;
	private Boolean cancelado;
}
