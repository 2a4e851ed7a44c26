/*
 * Annotation object built at runtime from a ProcessorType, usable where a @DadoTranspProcessor
 * instance is needed.
 */
package br.gov.bradebex.esus.transport.processor;

import java.lang.annotation.Annotation;

import lombok.AllArgsConstructor;

@AllArgsConstructor
@SuppressWarnings("all")
public class DadoTranspProcessorQualifier implements DadoTranspProcessor {

	private final ProcessorType value;

	@Override
	public ProcessorType value() {
		return value;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return DadoTranspProcessor.class;
	}
}
