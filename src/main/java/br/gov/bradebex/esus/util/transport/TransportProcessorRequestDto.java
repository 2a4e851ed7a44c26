/*
 * Input of TransportProcessorImpl: the serialized bytes, the record type id and the transport
 * version string.
 */
package br.gov.bradebex.esus.util.transport;

import lombok.Data;

@Data
public class TransportProcessorRequestDto {
	private byte[] dadoSerializado;
	private Long tipoDadoTransp;
	private String version;
	private boolean validado;
}
