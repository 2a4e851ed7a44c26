/*
 * Checks that execute rebuilds tb_acomp_cidadaos_vinculados from tb_cidadao_territorio with one
 * group per citizen, and that a second run gives the same rows instead of adding to them.
 */
package br.gov.bradebex.esus.transport.service.impl.recebimentodados.processar.acompanhamentocidadaosvinculados;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class AcompanhamentoCidadaosVinculadosProcessamentoDadosCommandTest {

	@Autowired
	private AcompanhamentoCidadaosVinculadosProcessamentoDadosCommand command;

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void executeRebuildsTheTableWithEachCitizensGroup() {
		// The ids start above the current maximum, so the three rows are new and the filter
		// co_cidadao >= id below selects only them.
		long id = jdbc.queryForObject("SELECT coalesce(max(co_cidadao), 0) + 1 FROM tb_cidadao_territorio", Long.class);
		String insert = "INSERT INTO tb_cidadao_territorio (co_cidadao, no_cidadao, co_cidadao_responsavel) VALUES (?, ?, ?)";
		jdbc.update(insert, id, "Sem familia", null);
		jdbc.update(insert, id + 1, "Responsavel", id + 1);
		jdbc.update(insert, id + 2, "Dependente", id + 1);
		// A citizen with no responsible gives SEM_NF, one who is their own responsible gives
		// RESPONSAVEL, and one pointing at another citizen gives DEPENDENTE.
		Map<Long, String> esperado = Map.of(id, "SEM_NF", id + 1, "RESPONSAVEL", id + 2, "DEPENDENTE");

		for (int run = 0; run < 2; run++) {
			command.execute();

			Map<Long, String> grupos = new TreeMap<>();
			jdbc.query("SELECT co_cidadao, tp_grupo FROM tb_acomp_cidadaos_vinculados WHERE co_cidadao >= ?",
					rs -> { grupos.put(rs.getLong(1), rs.getString(2)); }, id);
			assertEquals(esperado, grupos);
			// Equal totals show one row per citizen of the whole table after each run.
			assertEquals(jdbc.queryForObject("SELECT count(*) FROM tb_cidadao_territorio", Integer.class),
					jdbc.queryForObject("SELECT count(*) FROM tb_acomp_cidadaos_vinculados", Integer.class));
		}
	}
}
