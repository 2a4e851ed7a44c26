/*
 * Checks that the service refreshes a named materialized view so that it shows rows inserted after
 * the view was built.
 */
package br.gov.bradebex.esus.transport.service.impl.recebimentodados.processar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class RefreshMaterializedViewServiceTest {

	@Autowired
	private RefreshMaterializedViewService service;

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void refreshShowsRowsInsertedAfterTheViewWasCreated() {
		// The view is dropped before the table it selects from, since the table cannot be dropped
		// while the view depends on it.
		jdbc.execute("DROP MATERIALIZED VIEW IF EXISTS mv_teste_refresh");
		jdbc.execute("DROP TABLE IF EXISTS tb_teste_refresh");
		jdbc.execute("CREATE TABLE tb_teste_refresh (id int)");
		jdbc.execute("CREATE MATERIALIZED VIEW mv_teste_refresh AS SELECT id FROM tb_teste_refresh");
		jdbc.update("INSERT INTO tb_teste_refresh VALUES (1)");
		// A materialized view keeps the rows it had when created, so the later insert is not yet
		// visible.
		assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM mv_teste_refresh", Integer.class));

		service.execute("mv_teste_refresh", true);

		assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM mv_teste_refresh", Integer.class));
	}
}
