/*
 * Query command listing nodes by their ativo flag, projected into NodoDto.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.query;

import static br.ufsc.bridge.pec.model.transmissao.q4.QNode.node;

import br.gov.bradebex.esus.transport.common.api.nos.NodoDto;
import br.ufsc.bridge.data.command.querydsl.jpa.JpaQueryCommand;

import com.querydsl.core.types.Projections;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

/**
 * The nodes whose ativo equals the parameter.
 */
public class NodoDtoQueryCommand implements JpaQueryCommand<Boolean, NodoDto> {

	@Override
	public List<NodoDto> execute(JPAQueryFactory queryFactory, Boolean ativo) {
		// The constructor projection must follow NodoDto's field order (id, name, hostname); a
		// null parameter makes eq throw IllegalArgumentException.
		return queryFactory.select(Projections.constructor(NodoDto.class, node.id, node.name, node.hostname))
				.from(node)
				.where(node.ativo.eq(ativo))
				.fetch();
	}
}
