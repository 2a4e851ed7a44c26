/*
 * Row of the unsent-items query, turned into the Thrift struct sent to a node. The all-args
 * constructor takes the thirteen fields in declaration order.
 * EnvioDadoTransporteNotSendQueryCommand projects its columns in exactly that order, so reordering
 * or adding a field here breaks that query.
 */
package br.gov.bradebex.esus.transport.common.api.enviodados;

import br.gov.bradebex.esus.transport.common.api.configuracaodestino.VersaoThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoInstalacaoThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoTransporteThrift;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.thrift.TException;

/**
 * An unsent item-node with the stored record it carries.
 */
@Getter
@AllArgsConstructor
public class EnvioDadoTransporteDto {
	private Long idItemNodo;
	private Long idLote;
	private Boolean isRetransmissao;
	private String ibge;
	private String uuidDado;
	private Long idTipoDado;
	private String cnes;
	private String ine;
	private String codIbgeDado;
	private byte[] dadoSerializado;
	private String versao;
	private Integer revisao;
	private Boolean cancelado;

	/**
	 * The record as sent in lot idLote by remetente, which is also its originator; throws when a
	 * required field is missing.
	 */
	public DadoTransporteThrift convertToThrift(Long idLote, Boolean isRetransmissao, DadoInstalacaoThrift remetente)
			throws TException {
		DadoTransporteThrift thrift = new DadoTransporteThrift();
		thrift.setUuidDadoSerializado(uuidDado);
		thrift.setTipoDadoSerializado(idTipoDado);
		thrift.setCnesDadoSerializado(cnes);
		thrift.setIneDadoSerializado(ine);
		thrift.setCodIbge(codIbgeDado);
		thrift.setDadoSerializado(dadoSerializado);
		// The lot number comes from the idLote parameter, which shadows the field of the same
		// name.
		thrift.setNumLote(idLote);
		// Optional fields are set only when present; a null leaves them unset instead of failing
		// on unboxing.
		if (revisao != null) {
			thrift.setRevisao(revisao);
		}
		if (cancelado != null) {
			thrift.setCancelado(cancelado);
		}
		thrift.setRemetente(remetente);
		thrift.setOriginadora(remetente);
		// Expects three dot-separated integers: "3.2.1" becomes VersaoThrift(3, 2, 1). Fewer parts
		// throw ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		String[] numeros = versao.split("\\.");
		thrift.setVersao(new VersaoThrift(Integer.parseInt(numeros[0]), Integer.parseInt(numeros[1]),
				Integer.parseInt(numeros[2])));
		thrift.validate();
		return thrift;
	}
}
