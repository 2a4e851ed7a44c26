/*
 * Spring bean exposing this installation's settings, injected from properties by @Value.
 */
package br.gov.bradebex.esus;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * This installation's settings (application.properties).
 */
@Component
@Getter
public class AppConfig {

	/**
	 * No default is given, so startup fails if esus.uuid-aplicacao is unset; the responsavel
	 * fields below fall back to an empty string.
	 */
	@Value("${esus.uuid-aplicacao}")
	private String uuidAplicacao;

	@Value("${esus.responsavel.cpf-ou-cnpj:}")
	private String responsavelCpfOuCnpj;

	@Value("${esus.responsavel.nome:}")
	private String responsavelNome;

	@Value("${esus.responsavel.email:}")
	private String responsavelEmail;

	@Value("${esus.responsavel.fone:}")
	private String responsavelFone;

	public String getUUIDAplicacao() {
		return uuidAplicacao;
	}
}
