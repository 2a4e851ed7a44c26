/*
 * Annotation object built at runtime from a class, so a ConvertsTransport value can be passed
 * where an annotation instance is expected.
 */
package br.gov.bradebex.esus.transport.converter;

import java.lang.annotation.Annotation;

import lombok.AllArgsConstructor;

@AllArgsConstructor
@SuppressWarnings("all")
public class ConvertsTransportQualifier implements ConvertsTransport {

	private final Class<?> value;

	@Override
	public Class<?> value() {
		return value;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return ConvertsTransport.class;
	}
}
