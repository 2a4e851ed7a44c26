/*
 * Checked exception with no message or fields; its type alone signals the duplicate.
 */
package br.gov.bradebex.esus.util.transport;

/**
 * A record whose uuid was already received.
 */
public class TransportDuplicatedException extends Exception {

	private static final long serialVersionUID = 1L;
}
