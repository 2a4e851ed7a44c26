/*
 * Checked wrapper; built with only a cause, its getMessage returns the cause's toString().
 */
package br.gov.bradebex.esus.transport.exception;

public class Thrift2DtoConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public Thrift2DtoConversionException(Throwable cause) {
		super(cause);
	}
}
