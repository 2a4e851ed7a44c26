/*
 * Spring service that marks a node inactive with a single UPDATE in a transaction, joining the
 * caller's transaction if one is active.
 */
package br.gov.bradebex.esus.transport.service.impl.configuracaonos;

import static br.ufsc.bridge.pec.model.transmissao.q4.QNode.node;

import br.gov.bradebex.esus.transport.service.api.configuracaonos.ConfiguracoesNosService;
import br.ufsc.bridge.pec.data.DAO;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ConfiguracoesNosServiceImpl implements ConfiguracoesNosService {

	private final DAO dao;

	@Override
	@Transactional
	public void disableNodo(Long idNodo) {
		// An id with no node updates zero rows without error; a null id makes Querydsl's eq throw
		// IllegalArgumentException.
		dao.queryFactory().update(node).set(node.ativo, false).where(node.id.eq(idNodo)).execute();
	}
}
