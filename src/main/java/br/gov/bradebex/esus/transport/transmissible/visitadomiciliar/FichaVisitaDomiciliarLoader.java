/*
 * Loads a home-visit record by id and copies its uuid, CNES, INE and IBGE code into a
 * FichaVisitaDomiciliarTransport. It is the loader registered under FICHA_VISITA_DOMICILIAR for
 * TransportVersionEnum.V4_0_0.
 */
package br.gov.bradebex.esus.transport.transmissible.visitadomiciliar;

import br.gov.bradebex.esus.transport.ficha.FichaVisitaDomiciliarTransport;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleLoader;
import br.gov.bradebex.esus.transport.transmissible.loader.LoadsTransmissible;
import br.gov.bradebex.esus.transport.transmissible.loader.TransmissibleLoaderEnum;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersion;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.ficha.FichaVisitaDomiciliar;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@LoadsTransmissible(TransmissibleLoaderEnum.FICHA_VISITA_DOMICILIAR)
@TransportVersion(TransportVersionEnum.V4_0_0)
public class FichaVisitaDomiciliarLoader implements TransmissibleLoader<FichaVisitaDomiciliarTransport> {

	private final DAO dao;

	@Override
	public FichaVisitaDomiciliarTransport load(Long idDado) {
		FichaVisitaDomiciliar ficha = dao.find(FichaVisitaDomiciliar.class, idDado);
		FichaVisitaDomiciliarTransport transport = new FichaVisitaDomiciliarTransport();
		// These four fields are the ones the Thrift conversion reads back: uuid, cnes, ine and
		// codIbge.
		transport.setUuid(ficha.getUuid());
		transport.setCnes(ficha.getCnes());
		transport.setIne(ficha.getIne());
		transport.setCodIbge(ficha.getCodIbge());
		return transport;
	}
}
