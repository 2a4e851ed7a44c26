/*
 * Contract from a Thrift struct to DadoTransporteTransport. It declares no checked exception, so
 * any failure can only be unchecked.
 */
package br.gov.bradebex.esus.transport.common.api.transp;

import br.gov.bradebex.esus.transport.common.dadotransp.DadoTransporteTransport;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoTransporteThrift;

/**
 * Turns a validated DadoTransporteThrift into the transport form the persist service stores.
 */
public interface DadoTransporteProcessor {

	DadoTransporteTransport validateTransport(DadoTransporteThrift dadoTransporteThrift);
}
