/*
 * T is the transport class, and R is the Thrift struct that convert builds from it.
 */
package br.gov.bradebex.esus.transport.converter;

import org.apache.thrift.TBase;

/**
 * Converts a record's transport form into its Thrift struct.
 */
@SuppressWarnings("rawtypes")
public interface Transport2Thrift<T, R extends TBase> {

	R convert(T transport);
}
