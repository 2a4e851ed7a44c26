/*
 * Spring Boot integration tests for EnvioDadosTransmitirPersistServiceImpl, run against the real
 * context and database. A home-visit record is loaded into a TransmissibleDto and stored as a
 * DadoTransp. It is then put into lots, fanned out into lot-node and item-node rows for a
 * destination, and updated from send reports, after which the lot situations are recomputed.
 * Helpers persist fixtures, each in its own TransactionTemplate transaction, so the service sees
 * committed rows, and they read results back through Querydsl on the shared DAO.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir;

import static br.ufsc.bridge.pec.model.transmissao.q4.QDadoTransp.dadoTransp;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItem.loteTransporteItem;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItemNodo.loteTransporteItemNodo;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteNodo.loteTransporteNodo;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadosReportDto;
import br.gov.bradebex.esus.transport.common.generated.thrift.FichaVisitaDomiciliarThrift;
import br.gov.bradebex.esus.transport.service.api.enviodados.detail.EnvioLoteDetailAsyncMessage;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleDto;
import br.gov.bradebex.esus.transport.transmissible.visitadomiciliar.FichaVisitaDomiciliarTransmissibleService;
import br.gov.bradebex.esus.util.MinMaxPagination;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.ficha.FichaVisitaDomiciliar;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;
import br.ufsc.bridge.pec.model.transmissao.LoteTransporte;
import br.ufsc.bridge.pec.model.transmissao.LoteTransporteItemNodo;
import br.ufsc.bridge.pec.model.transmissao.Node;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class EnvioDadosTransmitirPersistServiceImplTest {

	@Autowired
	private EnvioDadosTransmitirPersistServiceImpl service;

	@Autowired
	private FichaVisitaDomiciliarTransmissibleService visitas;

	@Autowired
	private DAO dao;

	@Autowired
	private TransactionTemplate tx;

	@Test
	void loadsAndStoresALocalRecordAndMarksItSent() throws Exception {
		TransmissibleDto dto = novaFicha("4.0.0");
		// loadTransmissible fills the dto in place: the Thrift bytes, uuidFicha and the type id
		// checked below.
		service.loadTransmissible(List.of(dto), visitas);

		FichaVisitaDomiciliarThrift thrift = new FichaVisitaDomiciliarThrift();
		new TDeserializer(new TBinaryProtocol.Factory()).deserialize(thrift, dto.getDado());
		assertEquals(dto.getUuid(), thrift.getUuid());
		assertEquals("1234567", thrift.getCnes());
		assertEquals(dto.getUuid(), dto.getUuidFicha());
		assertEquals(8L, dto.getIdTipoDado());

		// Saving also marks the source record as sent, which a fresh find confirms.
		service.saveTransmissibleAndUpdate(List.of(dto), visitas);
		DadoTransp dado = dadoTransp(dto.getUuid());
		// 1 is the id of TipoOrigemDadoTransporteEnum.CRIADO_LOCAL.
		assertEquals(1L, dado.getTipoOrigemDadoTransp().getId());
		assertEquals(8L, dado.getTipoDadoTransporte().getId());
		assertTrue(dado.getValidado());
		assertEquals(1, dado.getRevisao());
		assertFalse(dado.getCancelado());
		assertArrayEquals(dto.getDado(), dado.getDadoSerializado());
		assertTrue(dao.find(FichaVisitaDomiciliar.class, dto.getIdDado()).getEnviado());
	}

	@Test
	void newRevisionRewritesItsRowAndReopensItsItemNodes() throws Exception {
		TransmissibleDto dto = novaFicha("4.0.0");
		service.loadTransmissible(List.of(dto), visitas);
		service.saveTransmissibleAndUpdate(List.of(dto), visitas);
		Long id = dadoTransp(dto.getUuid()).getId();
		Long node = novoNodo();
		// A lot holding the one record, one item-node row for the node, and a report marking every
		// item sent, so that the revision below has something to reopen.
		Long lote = service.saveLote(false, null, "4205407", List.of(id));
		service.saveLoteItemNodo(node, itens(lote));
		EnvioDadosReportDto report = new EnvioDadosReportDto();
		itemNodos(node).keySet().forEach(report::addSend);
		service.updateLoteItemNodo(report);

		// Pointing the dto at the existing row with revision 2 makes the save update that row
		// instead of inserting a new one.
		dto.setIdDadoTransp(id);
		dto.setRevisao(2);
		service.saveTransmissibleAndUpdate(List.of(dto), visitas);

		DadoTransp dado = dadoTransp(dto.getUuid());
		assertEquals(id, dado.getId());
		assertEquals(2, dado.getRevisao());
		// The revised record must be sent again, so its item-node goes back to not sent.
		assertFalse(itemNodo(report.getSends().get(0)).getEnviado());
	}

	@Test
	void cancelledRecordIsDeletedOnlyByADeleterOfItsTypeAndVersion() {
		TransmissibleDto atual = novaFicha("4.0.0");
		// A record of an older version beside one of the current version, both cancelled.
		TransmissibleDto antiga = novaFicha("3.2.0");
		atual.setCancelado(true);
		antiga.setCancelado(true);

		service.saveTransmissibleAndUpdate(List.of(atual, antiga), visitas);

		// Only the current-version record is deleted; the older one survives and is just marked
		// sent, while both DadoTransp rows are flagged cancelled.
		assertNull(dao.find(FichaVisitaDomiciliar.class, atual.getIdDado()));
		assertTrue(dadoTransp(atual.getUuid()).getCancelado());
		assertTrue(dadoTransp(antiga.getUuid()).getCancelado());
		assertTrue(dao.find(FichaVisitaDomiciliar.class, antiga.getIdDado()).getEnviado());
	}

	@Test
	void savesLotsWithTheirItemsAndNodeRows() {
		Long node = novoNodo();
		Long lote = service.saveLote(true, null, "4205407", List.of(novoDado(), novoDado()));
		// Passing the returned lot id appends to that same lot, so 2 + 1 gives 3 items.
		assertEquals(lote, service.saveLote(true, lote, "4205407", List.of(novoDado())));

		LoteTransporte salvo = dao.find(LoteTransporte.class, lote);
		assertNotNull(salvo.getDataCriacao());
		assertEquals("4205407", salvo.getCodIbge());
		assertTrue(salvo.getIsLoteRetransmissao());
		assertEquals(3, itens(lote).size());

		service.saveLoteNodo(node, List.of(lote));
		service.saveLoteItemNodo(node, itens(lote));
		// One lot-node row starting at situation 1 (NAO_ENVIADO), and one unsent item-node row per
		// item.
		assertEquals(Map.of(lote, 1L), situacoes(node));
		assertEquals(3, itemNodos(node).size());
		itemNodos(node).keySet().forEach(i -> assertFalse(itemNodo(i).getEnviado()));
	}

	@Test
	void reportSetsItemNodesAndTheLotsSituationsFollowThem() {
		Long node = novoNodo();
		// Lots a and c hold one item each and b holds two, so b can end half sent.
		Long a = novoLote(node, 1), b = novoLote(node, 2), c = novoLote(node, 1);
		Map<Long, Long> itens = itemNodos(node);
		// HashMap order makes the choice among b's two items arbitrary; the test needs only one
		// reported item and one unreported.
		List<Long> itensB = itens.keySet().stream().filter(i -> itens.get(i).equals(b)).collect(Collectors.toList());
		Long itemA = key(itens, a), itemB = itensB.get(0), itemC = key(itens, c);
		EnvioDadosReportDto report = new EnvioDadosReportDto();
		report.addSend(itemC);
		// A send with a returned error still counts as sent, and the error becomes its message.
		report.addSendWithReturnError(itemB, "rejeitado");
		report.addNotSend(itemA, "sem conexão");
		service.updateLoteItemNodo(report);

		assertItem(itemC, true, "O item foi enviado com sucesso");
		assertItem(itemB, true, "rejeitado");
		assertItem(itemA, false, "sem conexão");
		// b's unreported item has no attempt time.
		assertNull(itemNodo(itensB.get(1)).getDtUltimaTentativa());

		assertEquals(Set.of(a, b, c), Set.copyOf(finalizar(node)));
		// Situations follow the items: a with nothing sent stays at 1, b with one of two sent gets
		// 3, and c with all sent gets 4.
		assertEquals(Map.of(a, 1L, b, 3L, c, 4L), situacoes(node));
		Map<Long, EnvioLoteDetailAsyncMessage> msgs = service.getFinishedMessages(node, List.of(a, b, c)).stream()
				.collect(Collectors.toMap(EnvioLoteDetailAsyncMessage::getIdLote, Function.identity()));
		assertTrue(msgs.get(c).getFinished());
		assertEquals("Totalmente enviado", msgs.get(c).getSituacaoDesc());
		assertFalse(msgs.get(b).getFinished());
		assertEquals("Parcialmente enviado", msgs.get(b).getSituacaoDesc());
		assertEquals(node, msgs.get(a).getIdNodo());

		// Reopening c's item after c is fully sent: c is no longer picked for recomputation and
		// keeps situation 4.
		report = new EnvioDadosReportDto();
		report.addNotSend(itemC, "reenviar");
		service.updateLoteItemNodo(report);
		assertEquals(Set.of(a, b), Set.copyOf(finalizar(node)));
		assertEquals(4L, situacoes(node).get(c));
	}

	private void assertItem(Long id, boolean enviado, String msg) {
		LoteTransporteItemNodo item = itemNodo(id);
		assertEquals(enviado, item.getEnviado());
		assertEquals(msg, item.getMsgUltimaTentativa());
		assertNotNull(item.getDtUltimaTentativa());
	}

	/**
	 * Runs the recomputation: takes the min and max ids of the lot-node rows the service selects
	 * for update, calls updateLoteNodo for each MinMaxPagination page between them (with 2 as the
	 * page argument), and collects the lot ids each page returns.
	 */
	private List<Long> finalizar(Long node) {
		NumberPath<Long> id = loteTransporteNodo.id;
		Tuple minMax = service.queryLoteNodoForUpdate(node).select(id.min(), id.max()).fetchOne();
		List<Long> lotes = new ArrayList<>();
		for (MinMaxPagination.FromTo page : new MinMaxPagination(minMax.get(id.min()), minMax.get(id.max()), 2)) {
			lotes.addAll(service.updateLoteNodo(node, page));
		}
		return lotes;
	}

	private TransmissibleDto novaFicha(String versao) {
		FichaVisitaDomiciliar ficha = new FichaVisitaDomiciliar();
		ficha.setUuid(UUID.randomUUID().toString());
		ficha.setCnes("1234567");
		ficha.setCodIbge("4205407");
		// Committed in its own transaction so that the service can see the row, and can delete it
		// when the record is cancelled.
		tx.executeWithoutResult(s -> dao.persist(ficha));
		TransmissibleDto dto = new TransmissibleDto();
		dto.setIdDado(ficha.getId());
		dto.setIdTipoDado(8L);
		dto.setUuid(ficha.getUuid());
		dto.setCnes(ficha.getCnes());
		dto.setIbge(ficha.getCodIbge());
		dto.setVersao(versao);
		dto.setRevisao(1);
		dto.setCancelado(false);
		return dto;
	}

	private Long novoLote(Long node, int itens) {
		List<Long> dados = new ArrayList<>();
		for (int i = 0; i < itens; i++) {
			dados.add(novoDado());
		}
		Long lote = service.saveLote(false, null, "4205407", dados);
		service.saveLoteNodo(node, List.of(lote));
		service.saveLoteItemNodo(node, itens(lote));
		return lote;
	}

	private Long novoNodo() {
		Node node = new Node();
		node.setName("destino " + UUID.randomUUID());
		tx.executeWithoutResult(s -> dao.persist(node));
		return node.getId();
	}

	private Long novoDado() {
		DadoTransp dado = new DadoTransp();
		// An empty DadoTransp, needed only for its id in lot items.
		tx.executeWithoutResult(s -> dao.persist(dado));
		return dado.getId();
	}

	private DadoTransp dadoTransp(String uuid) {
		return dao.queryFactory().selectFrom(dadoTransp).where(dadoTransp.uuidDadoSerializado.eq(uuid)).fetchOne();
	}

	private List<Long> itens(Long lote) {
		return dao.queryFactory().select(loteTransporteItem.id).from(loteTransporteItem)
				.where(loteTransporteItem.loteTransporte().id.eq(lote)).orderBy(loteTransporteItem.id.asc()).fetch();
	}

	/** Item-node id -> lot id, of one node. */
	private Map<Long, Long> itemNodos(Long node) {
		// The keys are primary keys, so toMap never meets a duplicate.
		return dao.queryFactory().select(loteTransporteItemNodo.id, loteTransporteItemNodo.loteTransporteItem().loteTransporte().id)
				.from(loteTransporteItemNodo).where(loteTransporteItemNodo.nodoDestino().id.eq(node)).fetch().stream()
				.collect(Collectors.toMap(t -> t.get(0, Long.class), t -> t.get(1, Long.class)));
	}

	private LoteTransporteItemNodo itemNodo(Long id) {
		return dao.find(LoteTransporteItemNodo.class, id);
	}

	private Map<Long, Long> situacoes(Long node) {
		return dao.queryFactory().select(loteTransporteNodo.loteTransporte().id, loteTransporteNodo.situacaoLoteTransporte().id)
				.from(loteTransporteNodo).where(loteTransporteNodo.nodoDestino().id.eq(node)).fetch().stream()
				.collect(Collectors.toMap(t -> t.get(0, Long.class), t -> t.get(1, Long.class)));
	}

	private static Long key(Map<Long, Long> map, Long value) {
		// The first item-node of the given lot; get() throws if the lot has none.
		return map.keySet().stream().filter(k -> map.get(k).equals(value)).findFirst().get();
	}
}
