/*
 * Single-method hook that Select applies to each selected value before setting it on the bean.
 */
package br.ufsc.bridge.querydsl.selection;

/**
 * Turns a selected value into the value of the bean property it is set on.
 */
public interface SelectionConverter<S, T> {

	T convert(S value);
}
