/*
 * Instance of LoadsTransmissible built at runtime for a TransmissibleLoaderEnum constant, so
 * CdiHelper can match it against the annotation on loader beans.
 */
package br.gov.bradebex.esus.transport.transmissible.loader;

import java.lang.annotation.Annotation;

import lombok.AllArgsConstructor;

@AllArgsConstructor
@SuppressWarnings("all")
public class LoadsTransmissibleQualifier implements LoadsTransmissible {

	private final TransmissibleLoaderEnum value;

	@Override
	public TransmissibleLoaderEnum value() {
		return value;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return LoadsTransmissible.class;
	}
}
