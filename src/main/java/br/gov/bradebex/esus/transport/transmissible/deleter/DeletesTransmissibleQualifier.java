/*
 * Instance of DeletesTransmissible built at runtime with an id and passed to CdiHelper to find the
 * deleter whose annotation carries the same value.
 */
package br.gov.bradebex.esus.transport.transmissible.deleter;

import java.lang.annotation.Annotation;

import lombok.AllArgsConstructor;

@AllArgsConstructor
@SuppressWarnings("all")
public class DeletesTransmissibleQualifier implements DeletesTransmissible {

	private final long value;

	@Override
	public long value() {
		return value;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return DeletesTransmissible.class;
	}
}
