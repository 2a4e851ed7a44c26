/*
 * Processor bean found by qualifier ProcessorType.DADO_TRANSP; it runs the same processing as its
 * superclass.
 */
package br.gov.bradebex.esus.transport.processor;

import org.springframework.stereotype.Component;

@Component
@DadoTranspProcessor(ProcessorType.DADO_TRANSP)
public class DadoTranspProcessUUID extends HistoricoProcessUUID {
}
