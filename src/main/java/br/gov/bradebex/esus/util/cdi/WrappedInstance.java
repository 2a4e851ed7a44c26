/*
 * Holds a bean from CdiHelper together with a release call that does nothing.
 */
package br.gov.bradebex.esus.util.cdi;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A bean handed out by {@link CdiHelper#get}. The beans are Spring singletons, so release leaves
 * them to the container.
 */
@Getter
@AllArgsConstructor
public class WrappedInstance<T> {

	private final T instance;

	public void release() {
	}
}
