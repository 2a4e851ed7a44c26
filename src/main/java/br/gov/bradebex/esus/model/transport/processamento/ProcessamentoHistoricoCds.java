/*
 * JPA entity tying one processing row to its DadoTransp through a foreign key.
 */
package br.gov.bradebex.esus.model.transport.processamento;

import br.ufsc.bridge.pec.model.transmissao.DadoTransp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

/**
 * A processing of a received DadoTransp.
 */
@Entity
@Getter
@Setter
public class ProcessamentoHistoricoCds {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private DadoTransp dadoTransp;
}
