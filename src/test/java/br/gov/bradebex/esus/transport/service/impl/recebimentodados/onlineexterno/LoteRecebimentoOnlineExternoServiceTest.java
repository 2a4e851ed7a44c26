/*
 * Checks that findOrCreate keeps one lot per sender, lot number, credential and receiving day. It
 * checks this both on the shared bean and on fresh instances built from the same two
 * collaborators. Each call commits in its own transaction, so later calls and the count query see
 * the earlier rows.
 */
package br.gov.bradebex.esus.transport.service.impl.recebimentodados.onlineexterno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import br.gov.bradebex.esus.transport.service.impl.transp.online.RecebimentoLoteService;
import br.ufsc.bridge.pec.data.DAO;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class LoteRecebimentoOnlineExternoServiceTest {

	@Autowired
	private LoteRecebimentoOnlineExternoService service;

	@Autowired
	private RecebimentoLoteService recebimentoLoteService;

	@Autowired
	private DAO dao;

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private TransactionTemplate tx;

	@Test
	void oneLotPerSenderLotNumberCredentialAndDay() {
		// Eleven characters of a random UUID give a login no other run shares, so the count by
		// responsible id sees only this test's lots.
		String cpf = UUID.randomUUID().toString().substring(0, 11);
		Long credencial = novaCredencial();

		Long lote = findOrCreate(service, cpf, 5L, credencial);
		assertEquals(lote, findOrCreate(service, cpf, 5L, credencial));
		// A new instance keeps none of the bean's in-memory state, so the match here must come
		// from the stored rows.
		assertEquals(lote, findOrCreate(semCache(), cpf, 5L, credencial));
		assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM recebimento_lote r JOIN lote_credencial_integracao l"
				+ " ON l.lote_id = r.id WHERE r.num_identificador_responsavel = ?", Integer.class, cpf));

		assertNotEquals(lote, findOrCreate(service, cpf, 5L, novaCredencial()));

		Long semNumero = findOrCreate(service, cpf, null, credencial);
		assertNotEquals(lote, semNumero);
		assertEquals(semNumero, findOrCreate(semCache(), cpf, null, credencial));

		// Moving the lot's receiving date back one day makes it yesterday's lot, so the next call
		// must create a new one, which is then reused.
		jdbc.update("UPDATE recebimento_lote SET data_recebimento = data_recebimento - interval '1 day' WHERE id = ?", lote);
		Long novo = findOrCreate(semCache(), cpf, 5L, credencial);
		assertNotEquals(lote, novo);
		assertEquals(novo, findOrCreate(semCache(), cpf, 5L, credencial));
	}

	private LoteRecebimentoOnlineExternoService semCache() {
		return new LoteRecebimentoOnlineExternoService(recebimentoLoteService, dao);
	}

	private Long findOrCreate(LoteRecebimentoOnlineExternoService s, String cpf, Long numLote, Long credencial) {
		return tx.execute(t -> s.findOrCreate(cpf, "Maria", numLote, credencial));
	}

	private Long novaCredencial() {
		return jdbc.queryForObject("INSERT INTO credencial_integracao DEFAULT VALUES RETURNING id", Long.class);
	}
}
