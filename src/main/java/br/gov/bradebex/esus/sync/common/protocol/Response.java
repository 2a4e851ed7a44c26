/*
 * Getters and setters only; with no equals, two responses are equal only when they are the same
 * object.
 */
package br.gov.bradebex.esus.sync.common.protocol;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer to one sent record; response holds a serialized Thrift struct explaining a failure.
 */
@Getter
@Setter
public class Response {
	private boolean success;
	private ResponseType type;
	private Data data;
	private byte[] response;
}
