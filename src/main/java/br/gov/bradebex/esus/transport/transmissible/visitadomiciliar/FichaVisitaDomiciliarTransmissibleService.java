/*
 * Declares the home-visit record as transmissible. It names its loader key and transport type id,
 * and after sending it marks the given rows as sent in one bulk update.
 */
package br.gov.bradebex.esus.transport.transmissible.visitadomiciliar;

import static br.ufsc.bridge.pec.model.ficha.q4.QFichaVisitaDomiciliar.fichaVisitaDomiciliar;

import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleService;
import br.gov.bradebex.esus.transport.transmissible.loader.TransmissibleLoaderEnum;
import br.ufsc.bridge.pec.data.DAO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class FichaVisitaDomiciliarTransmissibleService implements TransmissibleService {

	private final DAO dao;

	@Override
	public TransmissibleLoaderEnum getLoaderEnum() {
		return TransmissibleLoaderEnum.FICHA_VISITA_DOMICILIAR;
	}

	@Override
	public Long getTipoDado() {
		return TipoDadoTranspEnum.FICHA_VISITA_DOMICILIAR.getId();
	}

	@Override
	public void updateEnviado(List<Long> ids) {
		// Sets enviado to true on all ids at once; ids already marked stay true, and ids with no
		// row are ignored.
		dao.queryFactory().update(fichaVisitaDomiciliar).set(fichaVisitaDomiciliar.enviado, true)
				.where(fichaVisitaDomiciliar.id.in(ids)).execute();
	}
}
