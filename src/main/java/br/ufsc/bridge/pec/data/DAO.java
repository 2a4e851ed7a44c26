/*
 * Thin wrapper over the injected shared EntityManager, a proxy bound to the caller's current
 * transaction, handing out lookups, persist, flush, native SQL and a Querydsl query factory.
 */
package br.ufsc.bridge.pec.data;

import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;

/**
 * Data access over the shared, transaction-bound JPA EntityManager.
 */
@Repository
public class DAO {

	@PersistenceContext
	private EntityManager em;

	public JPAQueryFactory queryFactory() {
		// A new factory on each call, always over the same transaction-bound proxy.
		return new JPAQueryFactory(em);
	}

	public <T> T getReference(Class<T> type, Object id) {
		// Gives a proxy without loading the row; a missing id shows up only when the proxy is
		// first used.
		return em.getReference(type, id);
	}

	public <T> T find(Class<T> type, Object id) {
		return em.find(type, id);
	}

	public void persist(Object entity) {
		em.persist(entity);
	}

	public void flush() {
		em.flush();
	}

	public Query createNativeQuery(String sql) {
		return em.createNativeQuery(sql);
	}
}
