/*
 * Entity for the receipt of one DadoTransp from another installation: its situation, reception
 * time, the originator's lot number, and the originating and sending installations.
 */
package br.ufsc.bridge.pec.model.transmissao;

import java.util.Date;

import javax.persistence.CascadeType;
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
public class DadoTranspRecebido {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// A new record is stored with its reception row
	@ManyToOne(cascade = CascadeType.PERSIST)
	private DadoTransp dadoTransporte;

	@ManyToOne
	private SituacaoDadoRecebido situacaoDadoRecebido;

	/**
	 * Two links into the same table, one for the installation that originated the record and one
	 * for the installation that delivered it.
	 */
	@ManyToOne
	private DadoRecebidoInfoInstalacao infoInstalacaoOriginadora;

	@ManyToOne
	private DadoRecebidoInfoInstalacao infoInstalacaoRemetente;

	private Long numLoteOriginadora;

	private Date dataRecebimento;
}
