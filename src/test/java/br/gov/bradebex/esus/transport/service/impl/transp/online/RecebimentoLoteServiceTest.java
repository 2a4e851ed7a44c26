/*
 * Checks that lots made by create are found again by getIdBy, and that a lot made by
 * createNewTransaction outlives a rollback of the caller's transaction.
 */
package br.gov.bradebex.esus.transport.service.impl.transp.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class RecebimentoLoteServiceTest {

	@Autowired
	private RecebimentoLoteService service;

	@Autowired
	private TransactionTemplate tx;

	@Test
	void createIsFoundAgainByItsKeyAndNullLoteMatchesIsNull() {
		String cpf = UUID.randomUUID().toString().substring(0, 11);
		// create takes the lot number second and the other key last, while getIdBy takes them in
		// the opposite order. So create(cpf, 5, name, 8) is found as getIdBy(cpf, 8, 5).
		long comLote = tx.execute(s -> service.create(cpf, 5L, "Maria", 8L));
		long semLote = tx.execute(s -> service.create(cpf, null, "Maria", 8L));

		assertEquals(comLote, service.getIdBy(cpf, 8L, 5L));
		// A null lot number matches only the lot created with null, not the one numbered 5.
		assertEquals(semLote, service.getIdBy(cpf, 8L, null));
		assertNotEquals(comLote, semLote);
		assertNull(service.getIdBy(cpf, 2L, 5L));
	}

	@Test
	void createNewTransactionKeepsItsRowWhenTheCallerRollsBack() {
		String cpf = UUID.randomUUID().toString().substring(0, 11);
		Long[] ids = new Long[2];
		tx.executeWithoutResult(s -> {
			ids[0] = service.createNewTransaction(cpf, 1L, "Joao", 2L);
			ids[1] = service.create(cpf, 2L, "Joao", 2L);
			s.setRollbackOnly();
		});

		assertEquals(ids[0], service.getIdBy(cpf, 2L, 1L));
		assertNull(service.getIdBy(cpf, 2L, 2L));
	}
}
