/*
 * Builds one Querydsl SQLQueryFactory at startup. The constructor borrows a connection only to
 * read database metadata, picks the SQL dialect from it, then closes it. Later statements take the
 * connection of the current Spring transaction through SpringConnectionProvider.
 */
package br.gov.bradebex.esus.sql;

import com.querydsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.SQLQueryFactory;
import com.querydsl.sql.SQLTemplatesRegistry;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.spring.SpringConnectionProvider;
import com.querydsl.sql.spring.SpringExceptionTranslator;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * Querydsl SQL on the connection of the current Spring transaction.
 */
@Component
public class SQLContext {

	private final SQLQueryFactory factory;

	public SQLContext(DataSource dataSource) throws SQLException {
		Configuration configuration;
		try (Connection connection = dataSource.getConnection()) {
			configuration = new Configuration(new SQLTemplatesRegistry().getTemplates(connection.getMetaData()));
		}
		// SQL failures surface as Spring DataAccessException subclasses instead of raw
		// SQLException.
		configuration.setExceptionTranslator(new SpringExceptionTranslator());
		factory = new SQLQueryFactory(configuration, new SpringConnectionProvider(dataSource));
	}

	public SQLDeleteClause delete(RelationalPath<?> path) {
		return factory.delete(path);
	}

	public SQLQuery<Integer> subQuery() {
		// A detached SELECT 1 with no connection of its own, for nesting, for example inside
		// exists().
		return SQLExpressions.selectOne();
	}
}
