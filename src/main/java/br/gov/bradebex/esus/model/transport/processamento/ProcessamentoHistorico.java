/*
 * JPA entity with default table and column names; the id is identity-generated, and the record's
 * uuid is kept as text rather than as a foreign key.
 */
package br.gov.bradebex.esus.model.transport.processamento;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * Processing history of a record, kept under the record's uuid.
 */
@Entity
@Getter
@Setter
public class ProcessamentoHistorico {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String uuidDadoTransp;
}
