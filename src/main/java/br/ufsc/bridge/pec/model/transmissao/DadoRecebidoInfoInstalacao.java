/*
 * Entity describing an installation that data came from: its identity, owner and contacts, system
 * version and database name; DadoTranspRecebido points to one row as originator and to one as
 * sender.
 */
package br.ufsc.bridge.pec.model.transmissao;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class DadoRecebidoInfoInstalacao {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String contraChave;

	private String cpfOuCnpj;

	private String email;

	private String fone;

	private String nomeOuRazaoSocial;

	private String uuidInstalacao;

	private String versaoSistema;

	private String nomeBancoDados;
}
