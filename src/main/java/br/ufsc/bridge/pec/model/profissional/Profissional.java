/*
 * Entity with a professional's identifying and contact data; Q4Delegates exposes nomeCivil as
 * nome() on its Querydsl class.
 */
package br.ufsc.bridge.pec.model.profissional;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A health professional; a tablet's sync login is the professional's CPF.
 */
@Entity
@Getter
@Setter
public class Profissional {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String cpf;

	private String nomeCivil;

	private String email;

	private String telefoneResidencial;
}
