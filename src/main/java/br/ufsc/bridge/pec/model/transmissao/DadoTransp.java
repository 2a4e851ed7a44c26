/*
 * Entity for one record in transport form: its serialized bytes, with UUID, CNES, INE and IBGE
 * code copied beside them for querying, plus type, origin, period, version, revision and the
 * validated and cancelled flags.
 */
package br.ufsc.bridge.pec.model.transmissao;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class DadoTransp {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private TipoOrigemDadoTransporte tipoOrigemDadoTransp;

	@ManyToOne
	private TipoDadoTransporte tipoDadoTransporte;

	@ManyToOne
	private DadoRecebidoCompetencia dadoRecebidoCompetencia;

	private String codIbge;

	private String cnesDadoSerializado;

	private String ineDadoSerializado;

	private String uuidDadoSerializado;

	private String uuidFicha;

	/**
	 * Thrift binary-protocol bytes; the tests read them back with TBinaryProtocol.
	 */
	private byte[] dadoSerializado;

	private String versao;

	private Boolean validado;

	/**
	 * Starts at 1; saving a later revision rewrites this same row.
	 */
	private Integer revisao;

	private Boolean cancelado;
}
