/*
 * Lists the transport versions this installation knows, each with its string form, and converts
 * between the two; getCurrent names the version in use.
 */
package br.ufsc.bridge.pec.backend.transport.version;

import java.util.Arrays;

import lombok.AllArgsConstructor;

/**
 * Transport versions this installation reads and writes, as "major.minor.revision".
 */
@AllArgsConstructor
public enum TransportVersionEnum {
	V4_0_0("4.0.0");

	private final String versao;

	public String asString() {
		return versao;
	}

	/**
	 * Null for a version this installation does not know.
	 */
	public static TransportVersionEnum buildFromString(String versao) {
		// The match is exact, so "4.0" or " 4.0.0" gives null, and so does a null argument.
		return Arrays.stream(values()).filter(v -> v.versao.equals(versao)).findFirst().orElse(null);
	}

	public static TransportVersionEnum getCurrent() {
		return V4_0_0;
	}
}
