/*
 * Runtime-retained type annotation that ties a loader bean to its TransmissibleLoaderEnum
 * constant.
 */
package br.gov.bradebex.esus.transport.transmissible.loader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a TransmissibleLoader; looked up with {@link LoadsTransmissibleQualifier}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LoadsTransmissible {
	/**
	 * One constant per loader; a loader is found by this value.
	 */
	TransmissibleLoaderEnum value();
}
