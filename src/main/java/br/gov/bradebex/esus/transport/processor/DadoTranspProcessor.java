/*
 * Runtime-retained, so the ProcessorType can be read from the bean class; each annotated class
 * names one value.
 */
package br.gov.bradebex.esus.transport.processor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link DadoTransportProcessUUID} bean; looked up with {@link DadoTranspProcessorQualifier}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DadoTranspProcessor {
	ProcessorType value();
}
