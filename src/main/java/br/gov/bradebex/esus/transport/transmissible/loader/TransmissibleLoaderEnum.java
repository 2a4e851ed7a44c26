/*
 * Enumerates the keys that tie a transmissible kind to its loader bean.
 */
package br.gov.bradebex.esus.transport.transmissible.loader;

/**
 * The record loaders, one per kind of transmissible record.
 */
public enum TransmissibleLoaderEnum {
	FICHA_VISITA_DOMICILIAR
}
