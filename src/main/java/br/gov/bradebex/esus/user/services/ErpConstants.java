/*
 * Holds the system version reported as versaoSistema when this installation sends data.
 */
package br.gov.bradebex.esus.user.services;

public final class ErpConstants {

	public static final String SYSTEM_VERSION = "5.2.0";

	private ErpConstants() {
	}
}
