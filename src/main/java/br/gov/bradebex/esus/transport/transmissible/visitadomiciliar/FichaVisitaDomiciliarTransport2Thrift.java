/*
 * Converts a home-visit transport into its Thrift struct and is registered for
 * FichaVisitaDomiciliarTransport through ConvertsTransport.
 */
package br.gov.bradebex.esus.transport.transmissible.visitadomiciliar;

import br.gov.bradebex.esus.transport.common.generated.thrift.FichaVisitaDomiciliarThrift;
import br.gov.bradebex.esus.transport.converter.ConvertsTransport;
import br.gov.bradebex.esus.transport.converter.Transport2Thrift;
import br.gov.bradebex.esus.transport.ficha.FichaVisitaDomiciliarTransport;

import org.springframework.stereotype.Component;

@Component
@ConvertsTransport(FichaVisitaDomiciliarTransport.class)
public class FichaVisitaDomiciliarTransport2Thrift
		implements Transport2Thrift<FichaVisitaDomiciliarTransport, FichaVisitaDomiciliarThrift> {

	@Override
	public FichaVisitaDomiciliarThrift convert(FichaVisitaDomiciliarTransport transport) {
		// The uuid goes through the constructor and the other fields through chained setters,
		// which return the struct itself.
		return new FichaVisitaDomiciliarThrift(transport.getUuid()).setCnes(transport.getCnes())
				.setIne(transport.getIne()).setCodIbge(transport.getCodIbge());
	}
}
