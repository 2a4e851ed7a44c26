/*
 * Runtime-retained type annotation that tags deleter beans with the record type id they delete.
 */
package br.gov.bradebex.esus.transport.transmissible.deleter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a TransmissibleDeleter of one record type (TipoDadoTransporte id); looked up with
 * {@link DeletesTransmissibleQualifier}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeletesTransmissible {
	/**
	 * The record type id, e.g. 8 on the home-visit deleter.
	 */
	long value();
}
