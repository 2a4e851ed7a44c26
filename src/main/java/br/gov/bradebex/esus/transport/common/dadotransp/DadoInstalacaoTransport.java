/*
 * Mutable @Data bean of eight strings; DadoTransporteTransport holds one for the sender and one
 * for the originator.
 */
package br.gov.bradebex.esus.transport.common.dadotransp;

import lombok.Data;

/**
 * The installation that created or sent a record.
 */
@Data
public class DadoInstalacaoTransport {
	private String contraChave;
	private String uuidInstalacao;
	private String cpfOuCnpj;
	private String nomeOuRazaoSocial;
	private String fone;
	private String email;
	private String versaoSistema;
	private String nomeBancoDados;
}
