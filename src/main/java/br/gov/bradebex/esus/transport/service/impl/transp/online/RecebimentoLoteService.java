/*
 * Records the receipt of a transmitted batch as a RecebimentoLote entity, and finds the id of a
 * batch already recorded. Both public create methods share one private builder. They differ only
 * in transaction handling: one always runs in a new transaction of its own, the other joins the
 * caller's transaction. The lookup matches on responsible identifier, origin type and batch
 * number, and treats a null batch number as a stored null.
 */
package br.gov.bradebex.esus.transport.service.impl.transp.online;

import br.ufsc.bridge.pec.model.transmissao.QRecebimentoLote;
import br.ufsc.bridge.pec.model.transmissao.RecebimentoLote;

import com.mysema.query.jpa.impl.JPAQuery;

import java.time.Instant;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RecebimentoLoteService {

	@PersistenceContext
	private EntityManager em;

	/**
	 * REQUIRES_NEW suspends any caller transaction, so this row commits or rolls back on its own,
	 * whatever happens to the caller afterwards.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public Long createNewTransaction(String identificador, Long numLote, String nomeOuRazaoSocial,
			Long tipoOrigemId) {
		return innerCreate(identificador, numLote, nomeOuRazaoSocial, tipoOrigemId);
	}

	public long create(String identificador, Long numLote, String nomeOuRazaoSocial, Long tipoOrigemId) {
		return innerCreate(identificador, numLote, nomeOuRazaoSocial, tipoOrigemId);

	}

	private Long innerCreate(String identificador, Long numLote, String nomeOuRazaoSocial, Long tipoOrigemId) {
		RecebimentoLote recebimentoLote = new RecebimentoLote();
		recebimentoLote.setNomeResponsavel(nomeOuRazaoSocial);
		// The receipt time comes from the server clock at creation and is never taken from the
		// caller.
		recebimentoLote.setDataRecebimento(Instant.now());
		recebimentoLote.setTipoOrigemDadoTransp(tipoOrigemId);
		recebimentoLote.setNumIdentificadorResponsavel(identificador);
		recebimentoLote.setNumLoteOriginadora(numLote);
		em.persist(recebimentoLote);

		return recebimentoLote.getId();
	}

	public Long getIdBy(String identificador, Long tipoOrigemId, Long numLote) {
		JPAQuery selectQuery = new JPAQuery(em).from(QRecebimentoLote.recebimentoLote)
				.where(QRecebimentoLote.recebimentoLote.numIdentificadorResponsavel.eq(identificador))
				.where(QRecebimentoLote.recebimentoLote.tipoOrigemDadoTransp.eq(tipoOrigemId));

		// An SQL equality test against null never matches, so rows stored without a batch number
		// can only be found through an explicit isNull test.
		if (numLote != null) {
			selectQuery.where(QRecebimentoLote.recebimentoLote.numLoteOriginadora.eq(numLote));
		} else {
			selectQuery.where(QRecebimentoLote.recebimentoLote.numLoteOriginadora.isNull());
		}

		// Returns null when no row matches; Querydsl's uniqueResult throws if more than one row
		// matches the three conditions.
		return selectQuery.uniqueResult(QRecebimentoLote.recebimentoLote.id);
	}
}
