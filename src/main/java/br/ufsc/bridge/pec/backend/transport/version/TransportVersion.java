/*
 * Runtime annotation that tags a bean class with the one TransportVersionEnum it serves;
 * TransportVersionQualifier builds instances of it so a bean can be selected by version at run
 * time.
 */
package br.ufsc.bridge.pec.backend.transport.version;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean that serves one transport version; looked up with {@link TransportVersionQualifier}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TransportVersion {
	TransportVersionEnum value();
}
