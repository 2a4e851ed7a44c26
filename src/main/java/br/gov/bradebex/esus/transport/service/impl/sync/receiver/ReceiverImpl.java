/*
 * Receives one synchronization item from a mobile client session, stores it as a transport record
 * and answers with a Response that reports success or the kind of failure.
 * createUniqueResultResponse drives the flow: it loads the session state, builds installation data
 * from the professional whose CPF equals the session login, and makes sure the session has a batch
 * id. It then converts and processes the item. Conversion picks a transport type for each DataType
 * and hands the content to the transport processor. Processing rejects known UUIDs as duplicates,
 * persists the item, records a batch item with its status, and for mapped types runs a qualified
 * CDI processor by UUID.
 */
package br.gov.bradebex.esus.transport.service.impl.sync.receiver;

import br.gov.braretro.common.utils.ThriftSerialize;
import br.gov.bradebex.esus.sync.common.api.Version;
import br.gov.bradebex.esus.sync.common.protocol.Data;
import br.gov.bradebex.esus.sync.common.protocol.DataType;
import br.gov.bradebex.esus.sync.common.protocol.Response;
import br.gov.bradebex.esus.sync.common.protocol.ResponseType;
import br.gov.bradebex.esus.sync.common.protocol.Session;
import br.gov.bradebex.esus.sync.common.protocol.TipoOrigemApplication;
import br.gov.bradebex.esus.sync.common.protocol.thrift.v20.SyncThriftException;
import br.gov.bradebex.esus.sync.common.protocol.thrift.v20.UnexpectedErrorThrift;
import br.gov.bradebex.esus.sync.common.protocol.thrift.v20.ValidationThrift;
import br.gov.bradebex.esus.transport.SyncTransport;
import br.gov.bradebex.esus.transport.common.api.configuracaodestino.VersaoThrift;
import br.gov.bradebex.esus.transport.common.api.sync.SessaoSincronizacaoSyncDTO;
import br.gov.bradebex.esus.transport.common.api.transp.DadoTransporteProcessor;
import br.gov.bradebex.esus.transport.common.dadotransp.DadoTransporteTransport;
import br.gov.bradebex.esus.transport.common.generated.converter.VersaoThrift2Transport;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoInstalacaoThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoTransporteThrift;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.transport.processor.DadoTranspProcessorQualifier;
import br.gov.bradebex.esus.transport.processor.DadoTransportProcessUUID;
import br.gov.bradebex.esus.transport.processor.ProcessorType;
import br.gov.bradebex.esus.transport.service.api.recebimentodados.DadoRecebidoService;
import br.gov.bradebex.esus.transport.service.impl.sync.SyncServerSession;
import br.gov.bradebex.esus.transport.service.impl.transp.online.RecebimentoItemPersist;
import br.gov.bradebex.esus.transport.service.impl.transp.online.RecebimentoLoteService;
import br.gov.bradebex.esus.util.cdi.CdiHelper;
import br.gov.bradebex.esus.util.cdi.WrappedInstance;
import br.gov.bradebex.esus.util.transport.TransportDuplicatedException;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.profissional.q4.QProfissional;

import com.querydsl.core.Tuple;
import com.querydsl.jpa.impl.JPAQuery;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReceiverImpl {

	private static final Logger log = LoggerFactory.getLogger(ReceiverImpl.class);
	
	@Autowired
	private SyncServerSession syncServerSession;
	@Autowired
	private RecebimentoItemPersist recebimentoItemPersist;
	@Autowired
	private TransportProcessorImpl transportProcessorImpl;
	@Autowired
	private DadoTransporteProcessor processor;
	@Autowired
	private DadoRecebidoService dadoRecebidoService;
	@Autowired
	private RecebimentoLoteService recebimentoLoteService;
	@Autowired
	private CdiHelper cdi;

	/**
	 * Filled once in init and only read afterwards by processDadoTransp; a DataType without an
	 * entry gets no post-processing after it is persisted.
	 */
	private final Map<DataType, ProcessorType> dataType2ProcessorMap = new HashMap<DataType, ProcessorType>();
    @Autowired
    private DAO dao;

	/**
	 * Runs after injection, so the map is complete before any request reaches processDadoTransp.
	 */
	@PostConstruct
	public void init() {
		dataType2ProcessorMap.put(DataType.FICHA_CADASTRO_DOMICILIAR, ProcessorType.ACS);
		dataType2ProcessorMap.put(DataType.FICHA_CADASTRO_INDIVIDUAL, ProcessorType.ACS);
		dataType2ProcessorMap.put(DataType.FICHA_ATIVIDADE_COLETIVA, ProcessorType.DADO_TRANSP);
		dataType2ProcessorMap.put(DataType.FICHA_VISITA_DOMICILIAR, ProcessorType.ACS);
		dataType2ProcessorMap.put(DataType.VISITA_DOMICILIAR_ACS, ProcessorType.ACS);
	}
	
	/**
	 * The batch check must run before createResponse, because createResponse reads the batch id
	 * from syncDTO. Failures in the session lookup, the installation lookup or the batch check
	 * propagate as exceptions instead of becoming a Response.
	 */
	public Response createUniqueResultResponse(Session session, Data data) throws SyncThriftException,
			Exception, TException {
		SessaoSincronizacaoSyncDTO syncDTO = syncServerSession.getSession(session);

		// Yields null for an application it does not recognise; checkSyncRecebimentoLote rejects
		// that, but only after the installation query below has already run.
		TipoOrigemApplication tipoOrigem = TipoOrigemApplication.getTipoOrigemRecebidoByApp(session.getApplication());
		DadoInstalacaoThrift dadoInstalacaoThrift = getDadoInstalacaoThrift(session, syncDTO.getClientVersion());
		checkSyncRecebimentoLote(session.getId(), tipoOrigem, syncDTO, dadoInstalacaoThrift);

		return createResponse(data, syncDTO, dadoInstalacaoThrift, tipoOrigem);
	}

	/**
	 * Turns the outcome of conversion and processing into a Response. Specific transport
	 * exceptions are caught before the general Exception, and each maps to its own ResponseType.
	 * Only success echoes the original data back.
	 */
	private Response createResponse(Data data, SessaoSincronizacaoSyncDTO syncDTO,
			DadoInstalacaoThrift dadoInstalacaoThrift, TipoOrigemApplication tipoOrigem) throws TException {

		Response response = new Response();
		
		// Declared outside the try so the validation handler can record it; it is still null there
		// when conversion itself throws the validation error.
		DadoTransporteThrift dadoTransporteThrift = null;

		try {
			dadoTransporteThrift = convert2DadoTransporteThrift(data, dadoInstalacaoThrift);
			processRecebimento(tipoOrigem, dadoTransporteThrift, syncDTO.getRecebimentoLoteId(), data.getType());
			response.setData(data);
			response.setSuccess(true);
		} catch (TransportDuplicatedException e) {
			response.setSuccess(false);
			response.setType(ResponseType.DUPLICATED);
		} catch (TransportVersionNotSupportedException e) {
			ValidationThrift validationThrift = new ValidationThrift();
			validationThrift.setMessage(e.getMessage());

			response.setSuccess(false);
			response.setType(ResponseType.VERSION_NOT_SUPPORTED);
			response.setResponse(ThriftSerialize.serializeBinaryProtocol(validationThrift));
		} catch (TransportValidationException e) {
			ValidationThrift validationThrift = new ValidationThrift();
			// The message is fixed; the specific field errors travel in the details.
			validationThrift.setMessage("erro de validação");
			validationThrift.setDetails(e.getFieldErros());

			response.setSuccess(false);
			response.setResponse(ThriftSerialize.serializeBinaryProtocol(validationThrift));
			response.setType(ResponseType.VALIDATION);

			// This is in addition to the item that processRecebimento may already have recorded in
			// its finally block.
			recebimentoItemPersist.createRecebimentoItemErros(null, dadoTransporteThrift,
					syncDTO.getRecebimentoLoteId(), e);
		} catch (Exception e) {
			// Only the root cause message reaches the client; the full stack trace goes to the
			// log.
			UnexpectedErrorThrift errorThrift = new UnexpectedErrorThrift(ExceptionUtils.getRootCauseMessage(e));

			response.setResponse(ThriftSerialize.serializeBinaryProtocol(errorThrift));
			response.setType(ResponseType.UNEXPECTED_ERROR);
			response.setSuccess(false);
			
			log.error("Erro no recebimento de "+data.getType().name(), e);
		}
		
		return response;
	}

	/**
	 * Builds the thrift record in a fixed order. The version is copied from the data, and the
	 * request DTO carries the raw content and that version as a string. processSyncTransport sets
	 * the type and returns the CNES, UUID, INE and IBGE code extracted from the content. The same
	 * installation is set as originator and sender, and validate() runs last so it sees every
	 * field.
	 */
	public DadoTransporteThrift convert2DadoTransporteThrift(Data data, DadoInstalacaoThrift originadora)
			throws Thrift2DtoConversionException, TransportValidationException,
			TransportVersionNotSupportedException, TException {

		DadoTransporteThrift dadoTransporteThrift = new DadoTransporteThrift();
		Version version = data.getDataVersion();
		dadoTransporteThrift.setVersao(new VersaoThrift(version.getMajor(), version.getMinor(), version.getRevision()));

		TransportProcessorRequestDto requestDto = new TransportProcessorRequestDto();
		requestDto.setDadoSerializado(data.getContent());
		requestDto.setValidado(true);
		requestDto.setVersion(new VersaoThrift2Transport().convert(dadoTransporteThrift.getVersao()).asString());

		SyncTransport transport = processSyncTransport(data.getType(), dadoTransporteThrift, requestDto);
		dadoTransporteThrift.setCnesDadoSerializado(transport.getCnes());
		dadoTransporteThrift.setUuidDadoSerializado(transport.getUuid());
		dadoTransporteThrift.setIneDadoSerializado(transport.getIne());
		dadoTransporteThrift.setCodIbge(transport.getCodIbge());
		dadoTransporteThrift.setDadoSerializado(data.getContent());

		dadoTransporteThrift.setOriginadora(originadora);
		dadoTransporteThrift.setRemetente(originadora);

		dadoTransporteThrift.validate();

		return dadoTransporteThrift;
	}
	
	/**
	 * Looks up the professional whose CPF equals the session login. QueryDSL's fetchOne returns
	 * null when no row matches, and the tuple reads below would then throw NullPointerException.
	 * It throws NonUniqueResultException when more than one row matches.
	 */
	public DadoInstalacaoThrift getDadoInstalacaoThrift(Session session, String clientVersion) {
		JPAQuery<?> query = dao.queryFactory().query();
		query.from(QProfissional.profissional);
		query.where(QProfissional.profissional.cpf.eq(session.getLogin()));
		
		Tuple tuple = query.select(
				QProfissional.profissional.cpf, QProfissional.profissional.email, QProfissional.profissional.telefoneResidencial, QProfissional.profissional.nome()
		).fetchOne();
		
		DadoInstalacaoThrift originadora = new DadoInstalacaoThrift();
		originadora.setCpfOuCnpj(tuple.get(QProfissional.profissional.cpf));
		// The counter-key is the application UUID with a "tablet-" prefix, so UUID "abc" gives
		// "tablet-abc".
		originadora.setContraChave("tablet-"+session.getApplicationUuid());
		originadora.setEmail(tuple.get(QProfissional.profissional.email));
		originadora.setFone(tuple.get(QProfissional.profissional.telefoneResidencial));
		originadora.setNomeOuRazaoSocial(tuple.get(QProfissional.profissional.nome()));
		// The same application UUID also serves as the installation UUID.
		originadora.setUuidInstalacao(session.getApplicationUuid());
		originadora.setVersaoSistema(clientVersion);
		originadora.setNomeBancoDados("SQLite");
		return originadora;
	}

	/**
	 * Accepts exactly four DataTypes, each setting the same TipoDadoTranspEnum id on both the
	 * request and the record. Any other type, VISITA_DOMICILIAR_ACS included, throws
	 * SyncThriftException before the processor is called.
	 */
	private SyncTransport processSyncTransport(DataType type, DadoTransporteThrift dadoTransporteThrift,
			TransportProcessorRequestDto requestDto) throws SyncThriftException, Thrift2DtoConversionException,
			TransportValidationException, TransportVersionNotSupportedException {

		switch (type) {
		case FICHA_VISITA_DOMICILIAR:
			requestDto.setTipoDadoTransp(TipoDadoTranspEnum.FICHA_VISITA_DOMICILIAR.getId());
			dadoTransporteThrift.setTipoDadoSerializado(TipoDadoTranspEnum.FICHA_VISITA_DOMICILIAR.getId());
			break;
		case FICHA_CADASTRO_INDIVIDUAL:
			requestDto.setTipoDadoTransp(TipoDadoTranspEnum.FICHA_CADASTRO_INDIVIDUAL.getId());
			dadoTransporteThrift.setTipoDadoSerializado(TipoDadoTranspEnum.FICHA_CADASTRO_INDIVIDUAL.getId());
			break;
		case FICHA_CADASTRO_DOMICILIAR:
			requestDto.setTipoDadoTransp(TipoDadoTranspEnum.FICHA_CADASTRO_DOMICILIAR.getId());
			dadoTransporteThrift.setTipoDadoSerializado(TipoDadoTranspEnum.FICHA_CADASTRO_DOMICILIAR.getId());
			break;
		case FICHA_ATIVIDADE_COLETIVA:
			requestDto.setTipoDadoTransp(TipoDadoTranspEnum.FICHA_ATIVIDADE_COLETIVA.getId());
			dadoTransporteThrift.setTipoDadoSerializado(TipoDadoTranspEnum.FICHA_ATIVIDADE_COLETIVA.getId());
			break;
		default:
			throw new SyncThriftException("Tipo de dado enviado é inválido.", true);
		}

		// The returned SyncTransport supplies the identifiers that convert2DadoTransporteThrift
		// copies onto the record.
		return transportProcessorImpl.processTransportMigrated(requestDto);
	}

	/**
	 * Creates the batch only when the session has no batch id yet; later calls on the same session
	 * reuse the stored id. A null origin type is rejected before anything is created.
	 */
	public void checkSyncRecebimentoLote(String sessionId, TipoOrigemApplication tipoOrigem,
			SessaoSincronizacaoSyncDTO syncDTO, DadoInstalacaoThrift remetente) throws SyncThriftException {
		if (tipoOrigem == null) {
			throw new SyncThriftException("Tipo do aplicativo não reconhecido.", true);
		}

		if (syncDTO.getRecebimentoLoteId() == null) {
			syncDTO.setRecebimentoLoteId(recebimentoLoteService.create(remetente.getCpfOuCnpj(), null, remetente.getNomeOuRazaoSocial(),
							tipoOrigem.getTipoOrigemDadoTranspId()));
			// Stores the new id under the session id, so later requests on that session find the
			// batch instead of creating another.
			syncServerSession.updateRecebimentoLoteId(sessionId, syncDTO);
		}
	}
	
	/**
	 * Records one batch item for every call through the finally block. The status starts at 2 and
	 * becomes 7 only for a duplicate. Any other exception leaves the status at 2 when the item is
	 * recorded, and that exception still propagates to createResponse.
	 */
	private void processRecebimento(TipoOrigemApplication tipoOrigem, DadoTransporteThrift dadoTransporteThrift,
			Long recebimentoLoteId, DataType type) throws Exception {

		// 2 = stored, 7 = duplicate (ignored)
		Long situacaoDadoRecebido = 2L; 
		try {
			// The duplicate check comes first, so a known UUID is neither validated nor persisted
			// again.
			if (dadoRecebidoService.containsUuid(dadoTransporteThrift.getUuidDadoSerializado())) {
				throw new TransportDuplicatedException();
			}

			DadoTransporteTransport transport = processor.validateTransport(dadoTransporteThrift);
			dadoRecebidoService.persistDadoRecebidoNewTransaction(transport, tipoOrigem.getTipoOrigemDadoTranspId());
			// Post-processing looks the record up by UUID, so it runs only after the persist call
			// above.
			processDadoTransp(dadoTransporteThrift.getUuidDadoSerializado(), type);

		} catch (TransportDuplicatedException e) {
			situacaoDadoRecebido = 7L;
			throw e;
		} finally {
			recebimentoItemPersist.createRecebimentoItem(null, dadoTransporteThrift, situacaoDadoRecebido,
					recebimentoLoteId);
		}
	}
	
	/**
	 * For example, FICHA_ATIVIDADE_COLETIVA maps to DADO_TRANSP, so a DadoTransportProcessUUID
	 * qualified by DADO_TRANSP handles that UUID. An unmapped type does nothing.
	 */
	public void processDadoTransp(String uuidDadoSerializado, DataType type) {
		if(dataType2ProcessorMap.get(type) != null){
			DadoTranspProcessorQualifier dadoTranspProcessorQualifier = 
					new DadoTranspProcessorQualifier(dataType2ProcessorMap.get(type));
			WrappedInstance<DadoTransportProcessUUID> instance = 
					cdi.get(DadoTransportProcessUUID.class, dadoTranspProcessorQualifier);
			try {
				instance.getInstance().process(uuidDadoSerializado);
			} finally {
				// Released in finally so the CDI instance is freed even when process throws.
				instance.release();
			}
		}
	}
}
