/*
 * Checks the status rows of processing runs. insertStatusInicial opens a row as EM_PROCESSAMENTO,
 * and one of the two update methods then closes the latest row, either as PROCESSADO with an end
 * date or as ERRO with its message.
 */
package br.gov.bradebex.esus.transport.service.impl.recebimentodados.processar.acompanhamentocidadaosvinculados;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class AcompanhamentoCidadaosVinculadosProcessamentoStatusCommandTest {

	@Autowired
	private AcompanhamentoCidadaosVinculadosProcessamentoStatusCommand command;

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void theLastRunEndsProcessedOrWithItsErrorCut() {
		command.insertStatusInicial();
		assertEquals("EM_PROCESSAMENTO", ultimo().get("status"));
		command.updateStatusWithSuccess();
		Map<String, Object> sucesso = ultimo();
		assertEquals("PROCESSADO", sucesso.get("status"));
		assertNotNull(sucesso.get("data_fim"));

		command.insertStatusInicial();
		command.updateStatusWithError("x".repeat(2500));
		Map<String, Object> erro = ultimo();
		assertEquals("ERRO", erro.get("status"));
		// A 2500-character message is stored as its first 2000 characters.
		assertEquals("x".repeat(2000), erro.get("mensagem_erro"));
		// The earlier successful row must come back unchanged, which shows that the error update
		// touches only the latest run.
		assertEquals(sucesso, jdbc.queryForMap(
				"SELECT * FROM acompanhamento_cidadaos_vinculados_processamento WHERE id = ?", sucesso.get("id")));
	}

	private Map<String, Object> ultimo() {
		return jdbc.queryForMap("SELECT * FROM acompanhamento_cidadaos_vinculados_processamento ORDER BY id DESC LIMIT 1");
	}
}
