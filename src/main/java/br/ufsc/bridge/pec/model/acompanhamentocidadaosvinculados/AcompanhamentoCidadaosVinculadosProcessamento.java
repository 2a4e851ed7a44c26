/*
 * Entity recording one processing run: its status, start and end timestamps, and an error message
 * of up to 2000 characters.
 */
package br.ufsc.bridge.pec.model.acompanhamentocidadaosvinculados;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import br.ufsc.bridge.pec.model.enums.StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class AcompanhamentoCidadaosVinculadosProcessamento {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored as the constant's name, so renaming a constant leaves rows that were already saved
	 * unmatched.
	 */
	@Enumerated(EnumType.STRING)
	private StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum status;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataInicio;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataFim;

	/**
	 * The column holds at most 2000 characters, so longer text does not fit.
	 */
	@Column(length = 2000)
	private String mensagemErro;
}
