/*
 * Checked exception whose message is the error map's text, e.g. {cnes=O CNES é obrigatório.}; the
 * map itself stays available to callers.
 */
package br.gov.bradebex.esus.util.transport;

import java.util.Map;

import lombok.Getter;

/**
 * A record with invalid content; fieldErros maps each invalid field to its message.
 */
@Getter
public class TransportValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> fieldErros;

	public TransportValidationException(Map<String, String> fieldErros) {
		super(fieldErros.toString());
		this.fieldErros = fieldErros;
	}
}
