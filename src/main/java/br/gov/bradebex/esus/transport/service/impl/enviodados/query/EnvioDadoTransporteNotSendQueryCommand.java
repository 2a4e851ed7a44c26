/*
 * Query command that loads, for one node, the unsent item-nodes with their lot and stored record
 * in one joined query. Inner joins drop item-nodes lacking an item, a lot or a record. Rows come
 * in ascending item-node id, so a caller can page through ids in order.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.query;

import static br.ufsc.bridge.pec.model.transmissao.q4.QDadoTransp.dadoTransp;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporte.loteTransporte;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItem.loteTransporteItem;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItemNodo.loteTransporteItemNodo;

import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadoTransporteDto;
import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadoTransporteSeletor;
import br.ufsc.bridge.data.command.querydsl.jpa.JpaQueryCommand;

import com.querydsl.core.types.Projections;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

/**
 * The unsent item-nodes of the selector's node whose ids fall in its page.
 */
public class EnvioDadoTransporteNotSendQueryCommand
		implements JpaQueryCommand<EnvioDadoTransporteSeletor, EnvioDadoTransporteDto> {

	@Override
	public List<EnvioDadoTransporteDto> execute(JPAQueryFactory queryFactory, EnvioDadoTransporteSeletor seletor) {
		// Projects thirteen columns in the exact order of EnvioDadoTransporteDto's fields. An
		// item-node whose enviado is null is not matched by eq(false).
		return queryFactory
				.select(Projections.constructor(EnvioDadoTransporteDto.class, loteTransporteItemNodo.id,
						loteTransporte.id, loteTransporte.isLoteRetransmissao, loteTransporte.codIbge,
						dadoTransp.uuidDadoSerializado, dadoTransp.tipoDadoTransporte().id,
						dadoTransp.cnesDadoSerializado, dadoTransp.ineDadoSerializado, dadoTransp.codIbge,
						dadoTransp.dadoSerializado, dadoTransp.versao, dadoTransp.revisao, dadoTransp.cancelado))
				.from(loteTransporteItemNodo)
				.join(loteTransporteItemNodo.loteTransporteItem(), loteTransporteItem)
				.join(loteTransporteItem.loteTransporte(), loteTransporte)
				.join(loteTransporteItem.dadoTransporte(), dadoTransp)
				.where(loteTransporteItemNodo.nodoDestino().id.eq(seletor.getIdNodo()),
						loteTransporteItemNodo.enviado.eq(false),
						loteTransporteItemNodo.id.between(seletor.getPage().from, seletor.getPage().to))
				.orderBy(loteTransporteItemNodo.id.asc())
				.fetch();
	}
}
