/*
 * Processor bean found by qualifier ProcessorType.ACS; it inherits HistoricoProcessUUID's
 * processing unchanged.
 */
package br.gov.bradebex.esus.transport.processor;

import org.springframework.stereotype.Component;

@Component
@DadoTranspProcessor(ProcessorType.ACS)
public class AcsProcessUUID extends HistoricoProcessUUID {
}
