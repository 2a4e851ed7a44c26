/*
 * Failure kinds a Response can report in its type field.
 */
package br.gov.bradebex.esus.sync.common.protocol;

public enum ResponseType {
	DUPLICATED,
	VERSION_NOT_SUPPORTED,
	VALIDATION,
	UNEXPECTED_ERROR
}
