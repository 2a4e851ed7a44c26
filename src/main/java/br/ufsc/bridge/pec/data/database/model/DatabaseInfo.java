/*
 * Opens one connection when the bean is built, reads the database product name and keeps the
 * matching DatabaseType for the bean's lifetime.
 */
package br.ufsc.bridge.pec.data.database.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import javax.sql.DataSource;

import br.ufsc.bridge.pec.backend.integration.enums.DatabaseType;

import lombok.Getter;

import org.springframework.stereotype.Component;

/**
 * The database behind the DataSource, read once from the JDBC metadata.
 */
@Component
@Getter
public class DatabaseInfo {

	private final DatabaseType databaseType;

	public DatabaseInfo(DataSource dataSource) throws SQLException {
		// Try-with-resources returns the connection at once; root-locale upper-casing ignores the
		// default locale, and a name with no DatabaseType constant makes valueOf throw, so the
		// bean fails to start.
		try (Connection connection = dataSource.getConnection()) {
			// The drivers name their product "Oracle" and "PostgreSQL"
			databaseType = DatabaseType.valueOf(
					connection.getMetaData().getDatabaseProductName().toUpperCase(Locale.ROOT));
		}
	}
}
