/*
 * Mutable @Data holder of four strings; sessions with equal fields are equal.
 */
package br.gov.bradebex.esus.sync.common.protocol;

import lombok.Data;

/**
 * A device's sync session: the logged-in professional's CPF and the application that syncs.
 */
@Data
public class Session {
	private String id;
	private String login;
	private String application;
	private String applicationUuid;
}
