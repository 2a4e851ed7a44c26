/*
 * Plain-object implementation of the TransportVersion annotation, so code can build an annotation
 * instance for a chosen version at run time and select the matching bean with it.
 */
package br.ufsc.bridge.pec.backend.transport.version;

import java.lang.annotation.Annotation;

import lombok.AllArgsConstructor;

@AllArgsConstructor
@SuppressWarnings("all")
public class TransportVersionQualifier implements TransportVersion {

	private final TransportVersionEnum value;

	@Override
	public TransportVersionEnum value() {
		return value;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		// Returns the annotation interface, not this class, so the instance is treated as a
		// TransportVersion.
		return TransportVersion.class;
	}
}
