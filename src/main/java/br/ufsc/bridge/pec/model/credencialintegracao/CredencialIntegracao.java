/*
 * Entity for an integration credential, shown only with its generated id; LoteCredencialIntegracao
 * rows point to it.
 */
package br.ufsc.bridge.pec.model.credencialintegracao;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class CredencialIntegracao {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
}
