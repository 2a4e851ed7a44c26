/*
 * Enumerates the supported database kinds: Oracle and PostgreSQL.
 */
package br.ufsc.bridge.pec.backend.integration.enums;

public enum DatabaseType {
	ORACLE,
	POSTGRESQL
}
