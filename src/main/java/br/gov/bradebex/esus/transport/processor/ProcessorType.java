/*
 * Each value selects one bean: ACS is AcsProcessUUID, and DADO_TRANSP is DadoTranspProcessUUID.
 */
package br.gov.bradebex.esus.transport.processor;

/**
 * The post-processors of received records (see {@link DadoTranspProcessor}).
 */
public enum ProcessorType {
	ACS,
	DADO_TRANSP
}
