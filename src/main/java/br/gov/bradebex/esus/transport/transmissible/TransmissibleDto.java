/*
 * Data holder with Lombok accessors that carries a record's origin ids, type, version, identifiers
 * and serialized bytes between loading and transmission.
 */
package br.gov.bradebex.esus.transport.transmissible;

import lombok.Data;

/**
 * A locally created record on its way to a DadoTransp: where it comes from, and its serialized
 * form once loaded.
 */
@Data
public class TransmissibleDto {
	private Long idDado;
	private Long idDadoTransp;
	private Long idTipoDado;
	private String versao;
	private String uuid;
	private String uuidFicha;
	private String cnes;
	private String ine;
	private String ibge;
	private byte[] dado;
	private Integer revisao;
	private Boolean cancelado;
}
