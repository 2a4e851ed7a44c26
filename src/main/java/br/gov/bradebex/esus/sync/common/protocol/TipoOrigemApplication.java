/*
 * Registry of known syncing applications, each mapped to its name and origin id.
 */
package br.gov.bradebex.esus.sync.common.protocol;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The applications that sync records, with the origin (TipoOrigemDadoTransporte, data.sql) their
 * records are stored under.
 */
@Getter
@AllArgsConstructor
public enum TipoOrigemApplication {
	TABLET_ACS("acs", 4L);

	private final String application;
	private final Long tipoOrigemDadoTranspId;

	/**
	 * Null for an application this server does not know.
	 */
	public static TipoOrigemApplication getTipoOrigemRecebidoByApp(String application) {
		// Exact, case-sensitive match: "acs" gives TABLET_ACS (origin id 4), while "ACS" or null
		// give null.
		return Arrays.stream(values()).filter(t -> t.application.equals(application)).findFirst().orElse(null);
	}
}
