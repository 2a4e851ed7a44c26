/*
 * Drives ReceiverImpl.createUniqueResultResponse with serialized home-visit records from a
 * logged-in tablet session and checks both the Response and the rows the call leaves. Before each
 * test, login registers a new professional and opens the session. The responses then share the
 * session's lot, which the tests read back through SyncServerSession. The class-level transaction
 * wraps every call and is rolled back after each test, so nothing persists between tests.
 */
package br.gov.bradebex.esus.transport.service.impl.sync.receiver;

import static br.gov.bradebex.esus.sync.common.protocol.DataType.FICHA_VISITA_DOMICILIAR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.braretro.common.utils.ThriftSerialize;
import br.gov.bradebex.esus.sync.common.api.Version;
import br.gov.bradebex.esus.sync.common.protocol.Data;
import br.gov.bradebex.esus.sync.common.protocol.DataType;
import br.gov.bradebex.esus.sync.common.protocol.Response;
import br.gov.bradebex.esus.sync.common.protocol.ResponseType;
import br.gov.bradebex.esus.sync.common.protocol.Session;
import br.gov.bradebex.esus.sync.common.protocol.TipoOrigemApplication;
import br.gov.bradebex.esus.sync.common.protocol.thrift.v20.SyncThriftException;
import br.gov.bradebex.esus.sync.common.protocol.thrift.v20.ValidationThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.FichaVisitaDomiciliarThrift;
import br.gov.bradebex.esus.transport.service.impl.sync.SyncServerSession;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.profissional.Profissional;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs in a transaction, as the sync server's call does.
 */
@SpringBootTest
@Transactional
class ReceiverImplTest {

	@Autowired
	private ReceiverImpl receiver;

	@Autowired
	private SyncServerSession sessions;

	@Autowired
	private DAO dao;

	@Autowired
	private JdbcTemplate jdbc;

	private final Session session = new Session();

	@BeforeEach
	void login() {
		Profissional profissional = new Profissional();
		// A random eleven-character login confines the lot lookup by responsible id to this test's
		// rows.
		profissional.setCpf(UUID.randomUUID().toString().substring(0, 11));
		profissional.setNomeCivil("Ana");
		dao.persist(profissional);
		session.setId(UUID.randomUUID().toString());
		session.setLogin(profissional.getCpf());
		session.setApplication(TipoOrigemApplication.TABLET_ACS.getApplication());
		session.setApplicationUuid(UUID.randomUUID().toString());
		sessions.open(session, "5.1.0");
	}

	@Test
	void storesARecordOnceAndAnswersDuplicatedAfter() throws Exception {
		String uuid = UUID.randomUUID().toString();
		Data data = data(FICHA_VISITA_DOMICILIAR, 4, ficha(uuid, "1234567"));

		Response response = receiver.createUniqueResultResponse(session, data);
		assertTrue(response.isSuccess());
		assertSame(data, response.getData());
		// One successful call leaves the received record, one history header with its relation
		// row, one processing row, and a CDS processing row whose report is not flagged for
		// reprocessing. The first query also checks the type and origin ids this record is
		// expected to get.
		assertEquals(1, count("dado_transp d JOIN dado_transp_recebido r ON r.dado_transporte_id = d.id"
				+ " WHERE d.uuid_dado_serializado = ? AND d.tipo_dado_transporte_id = 8 AND d.tipo_origem_dado_transp_id = 4", uuid));
		assertEquals(1, count("tb_historico_cabecalho h JOIN rl_historico_cabecalho r"
				+ " ON r.co_ficha_origem_concatenacao = h.co_seq_historico_cabecalho WHERE h.co_unico_registro = ?", uuid));
		assertEquals(1, count("processamento_historico WHERE uuid_dado_transp = ?", uuid));
		assertEquals(1, count("dado_transp d JOIN processamento_historico_cds c ON c.dado_transp_id = d.id"
				+ " JOIN relatorio_processamento r ON r.co_dado_transp = d.id AND r.st_reprocessar = 0 WHERE d.uuid_dado_serializado = ?", uuid));

		// Sending the same uuid again is refused as DUPLICATED rather than stored twice.
		Response again = receiver.createUniqueResultResponse(session, data);
		assertFalse(again.isSuccess());
		assertEquals(ResponseType.DUPLICATED, again.getType());
		Long lote = sessions.getSession(session).getRecebimentoLoteId();
		// Both calls are logged as items of the same lot in call order, the accepted one first,
		// each with its own situation id.
		assertEquals(List.of(2L, 7L), jdbc.queryForList("SELECT situacao_id FROM recebimento_lote_item"
				+ " WHERE lote_id = ? AND uuid = ? ORDER BY id", Long.class, lote, uuid));
		// Only one lot exists for the login, so the second call reused the first call's lot.
		assertEquals(1, count("recebimento_lote WHERE num_identificador_responsavel = ?", session.getLogin()));
	}

	@Test
	void answersAnUnsupportedVersionAndInvalidContent() throws Exception {
		// Major version 9 is refused, while the other calls here use major version 4.
		Response versao = receiver.createUniqueResultResponse(session,
				data(FICHA_VISITA_DOMICILIAR, 9, ficha(UUID.randomUUID().toString(), "1234567")));
		assertFalse(versao.isSuccess());
		assertEquals(ResponseType.VERSION_NOT_SUPPORTED, versao.getType());

		// A blank CNES comes back as a validation response whose details map the field to its
		// message.
		assertEquals(Map.of("cnes", "O CNES é obrigatório."), validationDetails(
				receiver.createUniqueResultResponse(session, data(FICHA_VISITA_DOMICILIAR, 4, ficha(UUID.randomUUID().toString(), " ")))));
		// An empty struct: its required uuid is missing
		assertEquals(List.of("dadoSerializado"), List.copyOf(validationDetails(
				receiver.createUniqueResultResponse(session, data(FICHA_VISITA_DOMICILIAR, 4, new byte[] { 0 }))).keySet()));
		// The two contents that failed validation are each kept as an item with errors and no
		// uuid, and the version-9 call adds no item of that kind.
		assertEquals(2, count("recebimento_lote_item WHERE lote_id = ? AND uuid IS NULL AND erros IS NOT NULL",
				sessions.getSession(session).getRecebimentoLoteId()));
	}

	@Test
	void answersAnUnexpectedErrorForAnUnhandledTypeAndEndsTheCallOfAnUnknownApplication() throws Exception {
		byte[] ficha = ficha(UUID.randomUUID().toString(), "1234567");
		// A data type this path does not handle gets UNEXPECTED_ERROR, even with valid content.
		Response naoTratado = receiver.createUniqueResultResponse(session, data(DataType.VISITA_DOMICILIAR_ACS, 4, ficha));
		assertFalse(naoTratado.isSuccess());
		assertEquals(ResponseType.UNEXPECTED_ERROR, naoTratado.getType());
		session.setApplication("desconhecido");
		// With an application the server does not know, the call throws instead of answering with
		// a Response.
		assertThrows(SyncThriftException.class,
				() -> receiver.createUniqueResultResponse(session, data(FICHA_VISITA_DOMICILIAR, 4, ficha)));
	}

	private static Data data(DataType type, int major, byte[] content) {
		Data data = new Data();
		data.setType(type);
		data.setDataVersion(new Version(major, 0, 0));
		data.setContent(content);
		return data;
	}

	private static byte[] ficha(String uuid, String cnes) throws TException {
		return ThriftSerialize.serializeBinaryProtocol(new FichaVisitaDomiciliarThrift(uuid).setCnes(cnes));
	}

	/**
	 * The type is asserted before the response bytes are read as a ValidationThrift with
	 * TDeserializer's default binary protocol.
	 */
	private static Map<String, String> validationDetails(Response response) throws TException {
		assertEquals(ResponseType.VALIDATION, response.getType());
		ValidationThrift validation = new ValidationThrift();
		new TDeserializer().deserialize(validation, response.getResponse());
		return validation.getDetails();
	}

	/**
	 * The fragment is appended to the SQL as it is, so callers pass only fixed text and bind their
	 * values as args.
	 */
	private int count(String fromWhere, Object... args) {
		return jdbc.queryForObject("SELECT count(*) FROM " + fromWhere, Integer.class, args);
	}
}
