/*
 * Exercises DadoRecebidoService against the database. It persists received records with their
 * installation and competência rows, finds stored uuids, and updates a record received again. It
 * also names installations and competências and reopens processing for a new revision. Records are
 * built by transport around a shared installation, and results are read back through the DAO's
 * query factory or plain SQL. The class-level transaction is rolled back after each test.
 */
package br.gov.bradebex.esus.transport.service.impl.transport;

import static br.ufsc.bridge.pec.model.transmissao.q4.QDadoTransp.dadoTransp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.braretro.common.utils.ThriftSerialize;
import br.gov.bradebex.esus.transport.common.dadotransp.DadoInstalacaoTransport;
import br.gov.bradebex.esus.transport.common.dadotransp.DadoTransporteTransport;
import br.gov.bradebex.esus.transport.common.dadotransp.VersaoTransport;
import br.gov.bradebex.esus.transport.common.generated.thrift.FichaCadastroIndividualThrift;
import br.gov.bradebex.esus.transport.processor.DadoTranspProcessorQualifier;
import br.gov.bradebex.esus.transport.processor.DadoTransportProcessUUID;
import br.gov.bradebex.esus.transport.processor.ProcessorType;
import br.gov.bradebex.esus.transport.service.api.recebimentodados.DadoRecebidoService;
import br.gov.bradebex.esus.util.cdi.CdiHelper;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.transmissao.DadoRecebidoCompetencia;
import br.ufsc.bridge.pec.model.transmissao.DadoRecebidoInfoInstalacao;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;
import br.ufsc.bridge.pec.model.transmissao.LoteTransporteItem;
import br.ufsc.bridge.pec.model.transmissao.LoteTransporteItemNodo;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@Transactional
class DadoRecebidoServiceImplTest {

	@Autowired
	private DadoRecebidoService service;

	@Autowired
	private CdiHelper cdi;

	@Autowired
	private DAO dao;

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * JUnit builds a new test instance per test by default, so each test gets its own
	 * installation, used as both originator and sender of its records.
	 */
	private final DadoInstalacaoTransport instalacao = instalacao();

	@Test
	void persistsNewRecordsAndUpdatesAnExistingOne() throws Exception {
		String uuid = UUID.randomUUID().toString();
		DadoTransporteTransport primeiro = transport(uuid);
		// A blank IBGE code is stored as "-", as checked below.
		primeiro.setCodIbge(" ");
		service.persistDadoRecebido(primeiro, 1L);
		service.persistDadoRecebido(transport(UUID.randomUUID().toString()), 1L);

		DadoTransp dado = dao.queryFactory().selectFrom(dadoTransp).where(dadoTransp.uuidDadoSerializado.eq(uuid)).fetchOne();
		assertEquals("-", dado.getCodIbge());
		assertEquals(uuid, dado.getUuidFicha());
		DadoRecebidoCompetencia competencia = dado.getDadoRecebidoCompetencia();
		// The competência recorded is the current month and year.
		assertEquals(YearMonth.now(), YearMonth.of(competencia.getAno(), competencia.getMes()));
		// Both records point at the same installation row as originator and sender, and only one
		// row exists for its uuid. So a known installation is reused instead of being inserted
		// again.
		assertEquals(2, count("dado_transp_recebido r JOIN dado_recebido_info_instalacao i ON i.id = r.info_instalacao_originadora_id"
				+ " AND i.id = r.info_instalacao_remetente_id WHERE i.uuid_instalacao = ?", instalacao.getUuidInstalacao()));
		assertEquals(1, count("dado_recebido_info_instalacao WHERE uuid_instalacao = ?", instalacao.getUuidInstalacao()));

		assertTrue(service.containsUuid(uuid));
		assertFalse(service.containsUuid(UUID.randomUUID().toString()));
		// Only the uuids already stored come back from getDuplicatesUuids.
		assertEquals(List.of(uuid), service.getDuplicatesUuids(Set.of(uuid, UUID.randomUUID().toString())));

		// The situation is set to 2 first, so the assertion below shows the update setting it back
		// to 1 together with the new sender and CNES.
		jdbc.update("UPDATE dado_transp_recebido SET situacao_dado_recebido_id = 2 WHERE dado_transporte_id = ?", dado.getId());
		primeiro.setCnesDadoSerializado("7654321");
		primeiro.setRemetente(instalacao());
		// This overload takes the id of an existing record and updates that same row, as the CNES
		// read by id shows.
		service.persistDadoRecebido(dado.getId(), primeiro, 1L);
		assertEquals("7654321", jdbc.queryForObject("SELECT cnes_dado_serializado FROM dado_transp WHERE id = ?", String.class, dado.getId()));
		assertEquals(1, count("dado_transp_recebido r JOIN dado_recebido_info_instalacao i ON i.id = r.info_instalacao_remetente_id"
				+ " WHERE r.dado_transporte_id = ? AND r.situacao_dado_recebido_id = 1 AND i.uuid_instalacao = ?",
				dado.getId(), primeiro.getRemetente().getUuidInstalacao()));
	}

	@Test
	void namesInstallationInfosAndCompetencias() {
		DadoInstalacaoTransport semNome = new DadoInstalacaoTransport();
		// A formatted CNPJ is stored with digits only, and a blank name is replaced by
		// info_inexistente.
		semNome.setCpfOuCnpj("12.345.678/0001-90");
		semNome.setNomeOuRazaoSocial(" ");
		DadoRecebidoInfoInstalacao info = dao.find(DadoRecebidoInfoInstalacao.class, service.persistInfoInstalacao(semNome));
		assertEquals("12345678000190", info.getCpfOuCnpj());
		assertEquals("info_inexistente", info.getNomeOuRazaoSocial());

		// A competência is labelled with the month name in lower-case Portuguese, a dash and the
		// year.
		assertEquals("março - 2026", dao.find(DadoRecebidoCompetencia.class, service.saveCompentencia(2026, 3)).getCompetencia());
	}

	@Test
	void aNewRevisionReopensTheRecordsProcessing() throws Exception {
		String uuid = UUID.randomUUID().toString();
		service.persistDadoRecebido(transport(uuid), 1L);
		Long id = dao.queryFactory().select(dadoTransp.id).from(dadoTransp).where(dadoTransp.uuidDadoSerializado.eq(uuid)).fetchOne();
		// The processor fetched through CdiHelper for DADO_TRANSP processes the uuid, creating the
		// history and processing rows that the revision update later removes.
		cdi.getBean(DadoTransportProcessUUID.class, new DadoTranspProcessorQualifier(ProcessorType.DADO_TRANSP)).process(uuid);
		// A sent item node for the record lets the test see the node flag change.
		LoteTransporteItem item = new LoteTransporteItem();
		item.setDadoTransporte(dao.find(DadoTransp.class, id));
		dao.persist(item);
		LoteTransporteItemNodo itemNodo = new LoteTransporteItemNodo();
		itemNodo.setLoteTransporteItem(item);
		itemNodo.setEnviado(true);
		dao.persist(itemNodo);

		// An empty id list leaves everything in place: one row in each count, the node still sent
		// and no reprocessing flag.
		service.updateProcessosDadoTranspNovaRevisao(List.of());
		assertEquals(List.of(1L, 1L, 1L, 1L, true, 0), processamento(uuid, id));

		// Naming the record's id removes its header, relation and processing rows, marks the node
		// unsent and flags its report for reprocessing with 1.
		service.updateProcessosDadoTranspNovaRevisao(List.of(id));
		assertEquals(List.of(0L, 0L, 0L, 0L, false, 1), processamento(uuid, id));
	}

	/** Relation rows, headers, processing rows (by uuid, by id), item-nodes sent, report flag. */
	private List<Object> processamento(String uuid, Long id) {
		// queryForMap keeps the column order a to f, so the list matches the order of the expected
		// values, and the counts come back as Long, as the 1L values expect.
		return new ArrayList<>(jdbc.queryForMap("SELECT (SELECT count(*) FROM rl_historico_cabecalho r JOIN tb_historico_cabecalho h"
				+ " ON h.co_seq_historico_cabecalho = r.co_ficha_origem_concatenacao WHERE h.co_unico_registro = ?) a,"
				+ " (SELECT count(*) FROM tb_historico_cabecalho WHERE co_unico_registro = ?) b,"
				+ " (SELECT count(*) FROM processamento_historico WHERE uuid_dado_transp = ?) c,"
				+ " (SELECT count(*) FROM processamento_historico_cds WHERE dado_transp_id = ?) d,"
				+ " (SELECT bool_and(n.enviado) FROM lote_transporte_item_nodo n JOIN lote_transporte_item i"
				+ " ON i.id = n.lote_transporte_item_id WHERE i.dado_transporte_id = ?) e,"
				+ " (SELECT max(st_reprocessar) FROM relatorio_processamento WHERE co_dado_transp = ?) f",
				uuid, uuid, uuid, id, id, id).values());
	}

	private DadoTransporteTransport transport(String uuid) throws Exception {
		DadoTransporteTransport transport = new DadoTransporteTransport();
		transport.setUuidDadoSerializado(uuid);
		transport.setTipoDadoSerializado(2L);
		transport.setCnesDadoSerializado("1234567");
		transport.setDadoSerializado(ThriftSerialize.serializeBinaryProtocol(new FichaCadastroIndividualThrift(uuid)));
		transport.setOriginadora(instalacao);
		transport.setRemetente(instalacao);
		transport.setVersao(new VersaoTransport(4, 0, 0));
		return transport;
	}

	/**
	 * It is static so the field initializer can call it, and each call gives a new installation
	 * uuid, which the sender change in the update test relies on.
	 */
	private static DadoInstalacaoTransport instalacao() {
		DadoInstalacaoTransport instalacao = new DadoInstalacaoTransport();
		instalacao.setUuidInstalacao(UUID.randomUUID().toString());
		instalacao.setCpfOuCnpj("12345678901");
		instalacao.setNomeOuRazaoSocial("Unidade");
		return instalacao;
	}

	private int count(String fromWhere, Object... args) {
		return jdbc.queryForObject("SELECT count(*) FROM " + fromWhere, Integer.class, args);
	}
}
