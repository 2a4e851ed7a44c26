/*
 * Stores received transport data: each serialized payload becomes a DadoTransp tied to a
 * DadoTranspRecebido row, which links it to originating and sending installation records. The
 * fresh-entity path builds both entities and persists the received row. The existing-id path
 * rewrites a loaded DadoTransp in place and then updates its received row with a bulk statement.
 * Both paths use createDadoTransp to fill fields from the payload, and they get installation and
 * competence ids through SingletonCompetenciaInfoInstalacaoSave. The remaining methods save
 * installation and competence rows in their own transactions, check stored uuids, and clear
 * derived processing state so that a new revision is processed again.
 */
package br.gov.bradebex.esus.transport.service.impl.transport;

import static br.gov.bradebex.esus.model.res.QHistoricoCabecalho.historicoCabecalho;
import static br.gov.bradebex.esus.model.transport.processamento.QProcessamentoHistoricoCds.processamentoHistoricoCds;
import static br.ufsc.bridge.pec.model.transmissao.QDadoTransp.dadoTransp;
import static br.ufsc.bridge.pec.model.transmissao.QDadoTranspRecebido.dadoTranspRecebido;
import static br.ufsc.bridge.pec.model.transmissao.QLoteTransporteItem.loteTransporteItem;
import static br.ufsc.bridge.pec.model.transmissao.QLoteTransporteItemNodo.loteTransporteItemNodo;
import static br.ufsc.bridge.pec.model.transmissao.QRelatorioProcessamento.relatorioProcessamento;

import br.gov.braretro.common.utils.date.EsusDataUtil;
import br.gov.bradebex.esus.constants.EsusCommunConstants;
import br.gov.bradebex.esus.persistence.querydslsql.meta.QRlHistoricoCabecalho;
import br.gov.bradebex.esus.persistence.querydslsql.meta.QTbHistoricoCabecalho;
import br.gov.bradebex.esus.sql.SQLContext;
import br.gov.bradebex.esus.transport.common.dadotransp.DadoInstalacaoTransport;
import br.gov.bradebex.esus.transport.common.dadotransp.DadoTransporteTransport;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.transport.service.api.recebimentodados.DadoRecebidoService;
import br.ufsc.bridge.pec.backend.integration.ProcessamentoHistoricoService;
import br.ufsc.bridge.pec.model.transmissao.DadoRecebidoCompetencia;
import br.ufsc.bridge.pec.model.transmissao.DadoRecebidoInfoInstalacao;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;
import br.ufsc.bridge.pec.model.transmissao.DadoTranspRecebido;
import br.ufsc.bridge.pec.model.transmissao.QDadoTransp;
import br.ufsc.bridge.pec.model.transmissao.SituacaoDadoRecebido;
import br.ufsc.bridge.pec.model.transmissao.TipoDadoTransporte;
import br.ufsc.bridge.pec.model.transmissao.TipoOrigemDadoTransporte;

import com.mysema.query.jpa.JPASubQuery;
import com.mysema.query.jpa.impl.JPADeleteClause;
import com.mysema.query.jpa.impl.JPAQuery;
import com.mysema.query.jpa.impl.JPAUpdateClause;
import com.lantanor.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.NonNull;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Stateless
@Local(DadoRecebidoService.class)
public class DadoRecebidoServiceImpl implements DadoRecebidoService {

	private static final Logger log = LoggerFactory.getLogger(DadoRecebidoServiceImpl.class);

	@PersistenceContext
	private EntityManager em;

	@Autowired
	private SQLContext sqlContext;

	@Inject
	private SingletonCompetenciaInfoInstalacaoSave competenciaInfoInstalacao;

	@Autowired
	private ProcessamentoHistoricoService processamentoHistoricoService;

	/**
	 * Runs the fresh-entity path in its own transaction, so a failure on one payload rolls back
	 * only the rows written for that payload.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void persistDadoRecebidoNewTransaction(DadoTransporteTransport dadoTransport,
			long idTipoOrigemDadoTransp) throws Exception {
		persistDadoRecebido(dadoTransport, idTipoOrigemDadoTransp);

	}

	@Override
	public void persistDadoRecebido(@NonNull Long idDadoTransp, DadoTransporteTransport dadoTransport,
			long idTipoOrigemDadoTransp) throws Exception {
		// The entity returned here is managed, so its changes need no persist call; they are
		// written at the next flush.
		createDadoTransp(idDadoTransp, dadoTransport, idTipoOrigemDadoTransp);

		String versao = dadoTransport.getVersao().asString();

		DadoInstalacaoTransport originadora = dadoTransport.getOriginadora();
		DadoInstalacaoTransport remetente = dadoTransport.getRemetente();
		Long originadoraId = competenciaInfoInstalacao.resolveInfoInstalacao(originadora, versao);
		Long remetenteId = competenciaInfoInstalacao.resolveInfoInstalacao(remetente, versao);

		// The flush writes the pending DadoTransp changes before the bulk update, because a JPQL
		// bulk update goes straight to the database and bypasses the persistence context.
		em.flush();

		// Sets the receipt date, both installation ids and situation id 1 on every received row
		// that points at this DadoTransp; if no such row exists, nothing is inserted.
		new JPAUpdateClause(em, dadoTranspRecebido)
				.set(dadoTranspRecebido.dataRecebimento, new Date())
				.set(dadoTranspRecebido.infoInstalacaoOriginadora().id, originadoraId)
				.set(dadoTranspRecebido.infoInstalacaoRemetente().id, remetenteId)
				.set(dadoTranspRecebido.situacaoDadoRecebido().id, 1L)
				.where(dadoTranspRecebido.dadoTransporte().id.eq(idDadoTransp))
				.execute();
	}

	/**
	 * Fresh-entity path. The new DadoTransp is never passed to persist in this class; it is
	 * attached only as the dadoTransporte of the received row persisted below.
	 */
	@Override
	public void persistDadoRecebido(DadoTransporteTransport dadoTransport, long idTipoOrigemDadoTransp)
			throws Exception {

		DadoTransp dadoTransp = createDadoTransp(null, dadoTransport, idTipoOrigemDadoTransp);
		DadoTranspRecebido dadoTranspRecebido = new DadoTranspRecebido();
		dadoTranspRecebido.setNumLoteOriginadora(dadoTransport.getNumLote());
		dadoTranspRecebido.setSituacaoDadoRecebido(em.getReference(SituacaoDadoRecebido.class, 1L));
		dadoTranspRecebido.setDadoTransporte(dadoTransp);
		dadoTranspRecebido.setDataRecebimento(new Date());
		resolveAndSetInfosInstalacao(dadoTransport, dadoTranspRecebido);
		em.persist(dadoTranspRecebido);
		// Flushing inside the call makes insert and constraint errors surface here rather than at
		// commit.
		em.flush();
	}

	public DadoTransp createDadoTransp(Long idDadoTransp, DadoTransporteTransport dadoRecebidoTransport,
			long idTipoOrigemDadoTransp) throws Exception {
		DadoTransp dadoTransp;

		// A null id means a brand new entity; otherwise the stored entity is loaded and its fields
		// are overwritten.
		if (idDadoTransp == null) {
			dadoTransp = new DadoTransp();
		} else {
			dadoTransp = em.find(DadoTransp.class, idDadoTransp);
		}

		String codIbge = dadoRecebidoTransport.getCodIbge();

		// A null or blank IBGE code is stored as a dash, so this field never receives a blank
		// value.
		if (StringUtils.isBlank(codIbge)) {
			codIbge = "-";

		}

		// The payload is deserialized only to read its uuid field, set below. A payload that does
		// not parse throws here, before any field is set.
		TipoDadoTranspEnum dadoTranspEnum = TipoDadoTranspEnum
				.getById(dadoRecebidoTransport.getTipoDadoSerializado());

		// newInstance calls the Thrift class's no-argument constructor; its checked exceptions
		// pass out through the method's throws Exception.
		@SuppressWarnings("rawtypes")
		TBase thrift = dadoTranspEnum.getThriftClass().newInstance();

		TDeserializer deserializer = new TDeserializer();
		deserializer.deserialize(thrift, dadoRecebidoTransport.getDadoSerializado());

		// getReference returns a proxy keyed by id without issuing a select, so an unknown origin
		// or type id is detected only when the row is written.
		dadoTransp.setTipoOrigemDadoTransp(
				em.getReference(TipoOrigemDadoTransporte.class, idTipoOrigemDadoTransp));
		dadoTransp.setCodIbge(codIbge);
		dadoTransp.setCnesDadoSerializado(dadoRecebidoTransport.getCnesDadoSerializado());
		dadoTransp.setDadoSerializado(dadoRecebidoTransport.getDadoSerializado());
		dadoTransp.setTipoDadoTransporte(em.getReference(TipoDadoTransporte.class,
				dadoRecebidoTransport.getTipoDadoSerializado()));
		dadoTransp.setIneDadoSerializado(dadoRecebidoTransport.getIneDadoSerializado());
		dadoTransp.setUuidDadoSerializado(dadoRecebidoTransport.getUuidDadoSerializado());
		// The enum chooses which Thrift field holds the uuid for each data type, and the cast
		// requires that field to hold a String.
		dadoTransp.setUuidFicha((String) thrift.getFieldValue(dadoTranspEnum.getUuidField()));
		dadoTransp.setVersao(dadoRecebidoTransport.getVersao().asString());
		dadoTransp.setValidado(EsusCommunConstants.IS_CDS_ONLINE);
		dadoTransp.setRevisao(dadoRecebidoTransport.getRevisao());
		dadoTransp.setCancelado(dadoRecebidoTransport.getCancelado());

		// Competence is resolved only for new entities, so an existing row keeps the competence it
		// already has. A failure is logged and swallowed: the new entity is saved without a
		// competence and the receipt is not aborted.
		if (idDadoTransp == null) {
			try {
				Long competenciaId = competenciaInfoInstalacao.resolveDadoRecebidoCompetencia();
				dadoTransp.setDadoRecebidoCompetencia(
						em.getReference(DadoRecebidoCompetencia.class, competenciaId));
			} catch (Exception e) {
				log.error("erro ao pegar competencia", e);
			}

		}

		return dadoTransp;
	}

	/**
	 * Resolves the installation record ids for the originator and the sender, using the payload
	 * version, and attaches them as references without loading them.
	 */
	private void resolveAndSetInfosInstalacao(DadoTransporteTransport dadoRecebidoTransport,
			DadoTranspRecebido dadoTranspRecebido) throws Exception {
		String versao = dadoRecebidoTransport.getVersao().asString();

		DadoInstalacaoTransport originadora = dadoRecebidoTransport.getOriginadora();
		DadoInstalacaoTransport remetente = dadoRecebidoTransport.getRemetente();
		Long originadoraId = competenciaInfoInstalacao.resolveInfoInstalacao(originadora, versao);
		dadoTranspRecebido.setInfoInstalacaoOriginadora(
				em.getReference(DadoRecebidoInfoInstalacao.class, originadoraId));

		Long remetenteId = competenciaInfoInstalacao.resolveInfoInstalacao(remetente, versao);
		dadoTranspRecebido.setInfoInstalacaoRemetente(
				em.getReference(DadoRecebidoInfoInstalacao.class, remetenteId));
	}

	/**
	 * Runs in its own transaction, so the installation row stays committed even if the receipt
	 * that needed it later rolls back.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public Long persistInfoInstalacao(DadoInstalacaoTransport dadoInstalacaoTransport) {
		DadoRecebidoInfoInstalacao instalInfo = new DadoRecebidoInfoInstalacao();
		instalInfo.setContraChave(dadoInstalacaoTransport.getContraChave());
		// Only the digits of the CPF or CNPJ are kept, so a formatted value and a plain value are
		// stored the same way.
		instalInfo.setCpfOuCnpj(
				StringUtils.removeNonNumericCharacters(dadoInstalacaoTransport.getCpfOuCnpj()));
		instalInfo.setEmail(dadoInstalacaoTransport.getEmail());
		instalInfo.setFone(dadoInstalacaoTransport.getFone());
		// A blank or null name is stored as the marker info_inexistente, so this field is never
		// blank.
		instalInfo.setNomeOuRazaoSocial(
				StringUtils.isNotBlank(dadoInstalacaoTransport.getNomeOuRazaoSocial())
						? dadoInstalacaoTransport.getNomeOuRazaoSocial()
						: "info_inexistente");
		instalInfo.setUuidInstalacao(dadoInstalacaoTransport.getUuidInstalacao());
		instalInfo.setVersaoSistema(dadoInstalacaoTransport.getVersaoSistema());
		instalInfo.setNomeBancoDados(dadoInstalacaoTransport.getNomeBancoDados());
		em.persist(instalInfo);
		return instalInfo.getId();
	}

	/**
	 * mes is 1-based, while the month-name lookup takes mes - 1. For example, mes 3 and ano 2021
	 * give the name at index 2 followed by " - 2021".
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public Long saveCompentencia(int ano, int mes) {
		DadoRecebidoCompetencia competencia = new DadoRecebidoCompetencia();
		competencia.setMes(mes);
		competencia.setAno(ano);
		competencia.setCompetencia(EsusDataUtil.getMesPorExtenso(mes - 1) + " - " + ano);
		em.persist(competencia);
		return competencia.getId();
	}

	@Override
	public boolean containsUuid(String uuid) {
		QDadoTransp qDadoTransporte = QDadoTransp.dadoTransp;

		return new JPAQuery(em)
				.from(qDadoTransporte)
				.where(qDadoTransporte.uuidDadoSerializado.eq(uuid))
				.exists();
	}

	@Override
	public List<String> getDuplicatesUuids(Set<String> uuids) {
		QDadoTransp qDadoTransporte = QDadoTransp.dadoTransp;

		return new JPAQuery(em)
				.from(qDadoTransporte)
				.where(qDadoTransporte.uuidDadoSerializado.in(uuids))
				.list(qDadoTransporte.uuidDadoSerializado);
	}

	/**
	 * Clears everything derived from the given DadoTransp rows so that their new revision is
	 * processed again. History and processing records are deleted, batch nodes are reset to not
	 * sent, and reports are flagged through stReprocessar.
	 */
	@Override
	public void updateProcessosDadoTranspNovaRevisao(List<Long> dadoTranspIds) {

		// An empty list returns at once, so none of the IN clauses below is ever built over an
		// empty list.
		if (dadoTranspIds.isEmpty()) {
			return;
		}

		List<String> uuidsDadoTransp = this.loadUuidsByDadoTranspIds(dadoTranspIds);

		// The link rows are deleted first, through native SQL, because the subquery finds them
		// through header rows that the next statement removes.
		sqlContext.delete(QRlHistoricoCabecalho.rlHistoricoCabecalho)
				.where(sqlContext.subQuery().from(QTbHistoricoCabecalho.tbHistoricoCabecalho)
						.where(QTbHistoricoCabecalho.tbHistoricoCabecalho.coUnicoRegistro
								.in(uuidsDadoTransp))
						.where(QTbHistoricoCabecalho.tbHistoricoCabecalho.coSeqHistoricoCabecalho
								.eq(QRlHistoricoCabecalho.rlHistoricoCabecalho.coFichaOrigemConcatenacao))
						.exists())
				.execute();

		new JPADeleteClause(em, historicoCabecalho)
				.where(historicoCabecalho.coUnicoRegistro.in(uuidsDadoTransp)).execute();

		processamentoHistoricoService.deleteByUuids(uuidsDadoTransp);

		new JPADeleteClause(em, processamentoHistoricoCds)
				.where(processamentoHistoricoCds.dadoTransp().id.in(dadoTranspIds)).execute();

		// Nodes are matched through a subquery over the batch items that carry these DadoTransp
		// ids, and their enviado flag is set back to false.
		new JPAUpdateClause(em, loteTransporteItemNodo).set(loteTransporteItemNodo.enviado, false)
				.where(loteTransporteItemNodo.loteTransporteItem().id
						.in(new JPASubQuery().from(loteTransporteItem)
								.where(loteTransporteItem.dadoTransporte().id.in(dadoTranspIds))
								.list(loteTransporteItem.id)))
				.execute();

		// Sets stReprocessar to 1 on every report whose coDadoTransp is in the list.
		new JPAUpdateClause(em, relatorioProcessamento)
				.set(relatorioProcessamento.stReprocessar, 1)
				.where(relatorioProcessamento.coDadoTransp.in(dadoTranspIds)).execute();

	}

	/**
	 * Maps DadoTransp ids to their serialized uuids, which are the values the history tables store
	 * in coUnicoRegistro.
	 */
	private List<String> loadUuidsByDadoTranspIds(List<Long> dadoTranspIds) {
		return new JPAQuery(em).from(dadoTransp)
				.where(dadoTransp.id.in(dadoTranspIds))
				.list(dadoTransp.uuidDadoSerializado);
	}
}
