/*
 * Checked exception for a record whose transport version is not recognized.
 */
package br.gov.bradebex.esus.util.transport;

public class TransportVersionNotSupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransportVersionNotSupportedException(String message) {
		super(message);
	}
}
