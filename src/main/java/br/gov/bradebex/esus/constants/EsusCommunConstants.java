/*
 * Compile-time flags, inlined into the classes that read them, so a change needs those classes
 * recompiled.
 */
package br.gov.bradebex.esus.constants;

public final class EsusCommunConstants {

	/**
	 * This installation receives records online, so what it stores has been validated.
	 */
	public static final boolean IS_CDS_ONLINE = true;

	/**
	 * A training installation (false: production).
	 */
	public static final boolean IS_APP_TREINAMENTO = false;

	private EsusCommunConstants() {
	}
}
