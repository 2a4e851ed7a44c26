/*
 * A reusable query that receives the Querydsl factory and its parameter and returns the rows.
 */
package br.ufsc.bridge.data.command.querydsl.jpa;

import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

/**
 * A query with its parameter, run by {@link JpaQueryCommandExecutor}.
 */
public interface JpaQueryCommand<P, R> {

	List<R> execute(JPAQueryFactory queryFactory, P param);
}
