/*
 * Spring Boot integration tests for EnvioDadoTransporteTimerServiceImpl, which checks a
 * destination installation, sends it its pending lots and keeps one timer per node. Each
 * destination is a DestinoInstalacaoStub on a free local port, built with a UUID, a training flag
 * and a transport version, and registered as an active Node. The AsyncJobManager spy lets a test
 * wait for the asynchronous finished-lot notification. After each test the nodes are turned
 * inactive and the stubs stopped, because the context and database are shared across tests.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir.envio;

import static br.ufsc.bridge.pec.model.transmissao.q4.QDadoTransp.dadoTransp;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItem.loteTransporteItem;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItemNodo.loteTransporteItemNodo;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteNodo.loteTransporteNodo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import br.gov.braretro.common.utils.ThriftSerialize;
import br.gov.bradebex.esus.AppConfig;
import br.gov.bradebex.esus.async.AsyncJobManager;
import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadoTransporteTimerDTO;
import br.gov.bradebex.esus.transport.common.api.nos.NodoDto;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoTransporteThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.FichaVisitaDomiciliarThrift;
import br.gov.bradebex.esus.transport.service.api.enviodados.detail.EnvioLoteDetailAsyncKey;
import br.gov.bradebex.esus.transport.service.api.enviodados.detail.EnvioLoteDetailAsyncMessage;
import br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir.EnvioDadosTransmitirPersistServiceImpl;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;
import br.ufsc.bridge.pec.model.transmissao.Node;
import br.ufsc.bridge.pec.model.transmissao.SituacaoLoteTransporteNodo;
import br.ufsc.bridge.pec.model.transmissao.TipoDadoTransporte;

import destino.DestinoInstalacaoStub;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class EnvioDadoTransporteTimerServiceImplTest {

	@Autowired
	private EnvioDadoTransporteTimerServiceImpl timerService;
	@Autowired
	private EnvioDadosTransmitirPersistServiceImpl persistService;
	@Autowired
	private AppConfig appConfig;
	@Autowired
	private DAO dao;
	@Autowired
	private TransactionTemplate tx;
	@SpyBean
	private AsyncJobManager jobManager;

	private final List<DestinoInstalacaoStub> stubs = new ArrayList<>();
	private final List<Long> nodos = new ArrayList<>();

	@AfterEach
	void stopNodes() {
		// Committed in its own transaction, so a later startEnvio no longer treats these nodes as
		// active destinations.
		tx.executeWithoutResult(s -> nodos.forEach(id -> dao.find(Node.class, id).setAtivo(false)));
		stubs.forEach(DestinoInstalacaoStub::stop);
	}

	@Test
	void startEnvioSendsTheLotsOfAnActiveNodeAndSetsTheNextTimer() throws Exception {
		DestinoInstalacaoStub stub = stub(UUID.randomUUID().toString(), false, TransportVersionEnum.getCurrent().asString());
		// start(0) lets the stub take a free port, which it returns.
		NodoDto nodo = nodo("localhost:" + stub.start(0));
		String recusado = UUID.randomUUID().toString();
		// Pre-filling the stub's received map makes it refuse this UUID as already received.
		stub.getRecebidos().put(recusado, new DadoTransporteThrift());
		List<String> aceitos = List.of(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		String semCnes = UUID.randomUUID().toString();
		Long loteAceito = lote(nodo.getId(), List.of(aceitos.get(0), aceitos.get(1), semCnes));
		// Clearing the CNES in a committed update makes this record fail Thrift's required-field
		// check when it is sent.
		tx.executeWithoutResult(s -> dao.queryFactory().update(dadoTransp).setNull(dadoTransp.cnesDadoSerializado)
				.where(dadoTransp.uuidDadoSerializado.eq(semCnes)).execute());
		Long loteRecusado = lote(nodo.getId(), List.of(recusado));

		timerService.startEnvio();
		// Kept so the test can later see that the timer was replaced by a new future.
		ScheduledFuture<?> first = timerService.getTimers().get(nodo).getSchedule();

		// Sending runs asynchronously; this waits up to 20 s for the accepted lot's finished
		// notification.
		verify(jobManager, timeout(20000)).notify(eq(new EnvioLoteDetailAsyncKey(loteAceito)),
				argThat(m -> ((EnvioLoteDetailAsyncMessage) m).getFinished()));
		assertTrue(stub.getRecebidos().keySet().containsAll(aceitos));
		assertFalse(stub.getRecebidos().containsKey(semCnes));
		// Distinct messages: the two successes collapse into one string beside the CNES error,
		// giving 2; the record without CNES never reaches the stub, yet its item counts as sent
		// and the lot ends TOTALMENTE_ENVIADO.
		List<String> mensagens = itemMessages(loteAceito, true);
		assertEquals(2, mensagens.size());
		assertTrue(mensagens.contains("O item foi enviado com sucesso"));
		assertTrue(mensagens.stream().anyMatch(m -> m.startsWith("Required field 'cnesDadoSerializado'")));
		assertEquals(SituacaoLoteTransporteNodo.TOTALMENTE_ENVIADO, situacao(loteAceito));
		// A refused duplicate stays unsent, so its lot stays at NAO_ENVIADO.
		assertTrue(itemMessages(loteRecusado, false).get(0).contains("Registro já recebido"));
		assertEquals(SituacaoLoteTransporteNodo.NAO_ENVIADO, situacao(loteRecusado));
		// Polls for up to 50 × 100 ms = 5 s for the next timer to replace the first one.
		for (int i = 0; i < 50 && timerService.getTimers().get(nodo).getSchedule() == first; i++) {
			Thread.sleep(100);
		}
		assertNotSame(first, timerService.getTimers().get(nodo).getSchedule());
	}

	@Test
	void startEnvioUnificacaoBaseCancelsAWaitingTimerAndSendsAtOnce() throws Exception {
		DestinoInstalacaoStub stub = stub(UUID.randomUUID().toString(), false, TransportVersionEnum.getCurrent().asString());
		NodoDto nodo = nodo("localhost:" + stub.start(0));
		// A timer now waiting for its next run.
		timerService.startNewTimer(new EnvioDadoTransporteTimerDTO(nodo));
		ScheduledFuture<?> aguardando = timerService.getTimers().get(nodo).getSchedule();
		String uuid = UUID.randomUUID().toString();
		Long lote = lote(nodo.getId(), List.of(uuid));

		timerService.startEnvioUnificacaoBase(nodo.getId());

		// startEnvioUnificacaoBase finishes its work before returning: the waiting timer is
		// already cancelled and the lot already delivered.
		assertTrue(aguardando.isCancelled());
		assertTrue(stub.getRecebidos().containsKey(uuid));
		assertEquals(SituacaoLoteTransporteNodo.TOTALMENTE_ENVIADO, situacao(lote));
	}

	@Test
	void destinationChecksDisableTheNodeDropOrKeepTheTimer() throws Exception {
		String atual = TransportVersionEnum.getCurrent().asString();
		// A destination in training mode and one reporting this application's own UUID both get
		// their node deactivated and no timer.
		for (DestinoInstalacaoStub desabilita : List.of(stub(UUID.randomUUID().toString(), true, atual),
				stub(appConfig.getUUIDAplicacao(), false, atual))) {
			NodoDto nodo = nodo("localhost:" + desabilita.start(0));
			timerService.startNewTimer(new EnvioDadoTransporteTimerDTO(nodo));
			assertFalse(dao.find(Node.class, nodo.getId()).getAtivo());
			assertNull(timerService.getTimers().get(nodo));
		}

		// A destination on version 1.0.0 keeps its node active but gets no timer.
		NodoDto incompativel = nodo("localhost:" + stub(UUID.randomUUID().toString(), false, "1.0.0").start(0));
		timerService.startNewTimer(new EnvioDadoTransporteTimerDTO(incompativel));
		assertTrue(dao.find(Node.class, incompativel.getId()).getAtivo());
		assertNull(timerService.getTimers().get(incompativel));

		int portaLivre;
		// Binding to port 0 and closing at once gives a port with nothing listening, so connecting
		// fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			portaLivre = socket.getLocalPort();
		}
		NodoDto semServidor = nodo("localhost:" + portaLivre);
		timerService.startNewTimer(new EnvioDadoTransporteTimerDTO(semServidor));
		// An unreachable destination keeps a retry timer; removing and cancelling it keeps it from
		// firing during later tests, and cancel(false) returning true shows it was still pending.
		EnvioDadoTransporteTimerDTO retry = timerService.getTimers().remove(semServidor);
		assertTrue(retry.getSchedule().cancel(false));
	}

	private DestinoInstalacaoStub stub(String uuid, boolean treinamento, String versao) {
		DestinoInstalacaoStub stub = new DestinoInstalacaoStub(uuid, treinamento, versao, 0);
		stubs.add(stub);
		return stub;
	}

	private NodoDto nodo(String hostname) {
		Node node = new Node();
		node.setName("nodo " + hostname);
		node.setHostname(hostname);
		node.setAtivo(true);
		tx.executeWithoutResult(s -> dao.persist(node));
		nodos.add(node.getId());
		return new NodoDto(node.getId(), node.getName(), node.getHostname());
	}

	private Long lote(Long idNodo, List<String> uuids) {
		// One transaction holds all the records, the lot and its node rows.
		return tx.execute(s -> {
			List<Long> ids = new ArrayList<>();
			for (String uuid : uuids) {
				DadoTransp dado = new DadoTransp();
				dado.setUuidDadoSerializado(uuid);
				dado.setUuidFicha(uuid);
				// getReference links type 8 without loading its row.
				dado.setTipoDadoTransporte(dao.getReference(TipoDadoTransporte.class, 8L));
				dado.setCnesDadoSerializado("1234567");
				dado.setCodIbge("4205407");
				dado.setVersao(TransportVersionEnum.getCurrent().asString());
				try {
					// Thrift serialization throws a checked exception, which this lambda cannot
					// throw, so it is wrapped.
					dado.setDadoSerializado(ThriftSerialize.serializeBinaryProtocol(new FichaVisitaDomiciliarThrift(uuid)));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				dao.persist(dado);
				ids.add(dado.getId());
			}
			Long idLote = persistService.saveLote(false, null, "4205407", ids);
			// Pushes the pending inserts to the database before the service adds the node rows.
			dao.flush();
			persistService.saveLoteNodo(idNodo, List.of(idLote));
			persistService.saveLoteItemNodo(idNodo, dao.queryFactory().select(loteTransporteItem.id)
					.from(loteTransporteItem).where(loteTransporteItem.loteTransporte().id.eq(idLote)).fetch());
			return idLote;
		});
	}

	private List<String> itemMessages(Long idLote, boolean enviado) {
		// selectDistinct collapses identical messages, so several successful items show up once.
		return dao.queryFactory().selectDistinct(loteTransporteItemNodo.msgUltimaTentativa)
				.from(loteTransporteItemNodo)
				.where(loteTransporteItemNodo.loteTransporteItem().loteTransporte().id.eq(idLote),
						loteTransporteItemNodo.enviado.eq(enviado))
				.fetch();
	}

	private Long situacao(Long idLote) {
		// fetchOne expects one lot-node row per lot; each lot here goes to a single node.
		return dao.queryFactory().select(loteTransporteNodo.situacaoLoteTransporte().id)
				.from(loteTransporteNodo)
				.where(loteTransporteNodo.loteTransporte().id.eq(idLote))
				.fetchOne();
	}
}
