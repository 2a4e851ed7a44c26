/*
 * Runs query commands against one EntityManager, building a new JPAQueryFactory around it for each
 * execution.
 */
package br.ufsc.bridge.data.command.querydsl.jpa;

import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class JpaQueryCommandExecutor {

	private final EntityManager em;

	public <P, R> List<R> executeQuery(JpaQueryCommand<P, R> command, P param) {
		return command.execute(new JPAQueryFactory(em), param);
	}
}
