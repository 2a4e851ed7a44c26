/*
 * Deletes the home-visit row whose id is the DTO's idDado. It is registered for record type 8 and
 * TransportVersionEnum.V4_0_0, and CdiHelper finds it through DeletesTransmissibleQualifier.
 */
package br.gov.bradebex.esus.transport.transmissible.visitadomiciliar;

import static br.ufsc.bridge.pec.model.ficha.q4.QFichaVisitaDomiciliar.fichaVisitaDomiciliar;

import br.gov.bradebex.esus.transport.transmissible.TransmissibleDeleter;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleDto;
import br.gov.bradebex.esus.transport.transmissible.deleter.DeletesTransmissible;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersion;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;
import br.ufsc.bridge.pec.data.DAO;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Deletes the local home-visit record (TipoDadoTransporte 8) of a cancelled transmissible.
 */
@Component
@RequiredArgsConstructor
@DeletesTransmissible(8)
@TransportVersion(TransportVersionEnum.V4_0_0)
public class FichaVisitaDomiciliarDeleter implements TransmissibleDeleter {

	private final DAO dao;

	@Override
	public void delete(TransmissibleDto dto) {
		// A Querydsl bulk delete by id: no entity is loaded first, and an id with no row deletes
		// nothing without error.
		dao.queryFactory().delete(fichaVisitaDomiciliar).where(fichaVisitaDomiciliar.id.eq(dto.getIdDado())).execute();
	}
}
