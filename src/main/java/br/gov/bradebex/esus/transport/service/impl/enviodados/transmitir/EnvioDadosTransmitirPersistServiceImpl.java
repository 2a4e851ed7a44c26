/*
 * Stores the records and tracking rows used to send batches of data to destination nodes.
 * loadTransmissible loads each source record, converts it to a Thrift object and fills its DTO
 * with the binary payload. saveTransmissibleAndUpdate stores those DTOs as DadoTransp rows.
 * saveLote groups DadoTransp ids into a LoteTransporte, and saveLoteNodo and saveLoteItemNodo add
 * per-node rows that start as not sent. After a send, updateLoteItemNodo records each item's
 * outcome, updateLoteNodo derives each batch's situation from the static count expressions, and
 * getFinishedMessages reports which of those batches are fully sent.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir;

import static br.gov.bradebex.esus.transport.service.api.enviodados.detail.MEnvioLoteDetailAsyncMessage.meta;
import static br.ufsc.bridge.pec.model.transmissao.SituacaoLoteTransporteNodo.NAO_ENVIADO;
import static br.ufsc.bridge.pec.model.transmissao.SituacaoLoteTransporteNodo.PARCIALMENTE_ENVIADO;
import static br.ufsc.bridge.pec.model.transmissao.SituacaoLoteTransporteNodo.TOTALMENTE_ENVIADO;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporte.loteTransporte;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItem.loteTransporteItem;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItemNodo.loteTransporteItemNodo;
import static br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteNodo.loteTransporteNodo;
import static br.ufsc.bridge.pec.model.transmissao.q4.QSituacaoLoteTransporteNodo.situacaoLoteTransporteNodo;
import static com.querydsl.core.types.dsl.Expressions.ONE;
import static com.querydsl.core.types.dsl.Expressions.ZERO;
import static com.querydsl.core.types.dsl.Expressions.asNumber;

import br.gov.braretro.common.utils.ThriftSerialize;
import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadosReportDto;
import br.gov.bradebex.esus.transport.converter.ConvertsTransportQualifier;
import br.gov.bradebex.esus.transport.converter.Transport2Thrift;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.transport.service.api.enviodados.detail.EnvioLoteDetailAsyncMessage;
import br.gov.bradebex.esus.transport.service.api.recebimentodados.DadoRecebidoService;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleDeleter;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleDto;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleLoader;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleService;
import br.gov.bradebex.esus.transport.transmissible.deleter.DeletesTransmissibleQualifier;
import br.gov.bradebex.esus.transport.transmissible.loader.LoadsTransmissibleQualifier;
import br.gov.bradebex.esus.util.MinMaxPagination.FromTo;
import br.gov.bradebex.esus.util.cdi.CdiHelper;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionQualifier;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;
import br.ufsc.bridge.pec.model.transmissao.LoteTransporte;
import br.ufsc.bridge.pec.model.transmissao.LoteTransporteItem;
import br.ufsc.bridge.pec.model.transmissao.LoteTransporteItemNodo;
import br.ufsc.bridge.pec.model.transmissao.LoteTransporteNodo;
import br.ufsc.bridge.pec.model.transmissao.Node;
import br.ufsc.bridge.pec.model.transmissao.SituacaoLoteTransporteNodo;
import br.ufsc.bridge.pec.model.transmissao.TipoDadoTransporte;
import br.ufsc.bridge.pec.model.transmissao.TipoOrigemDadoTransporte;
import br.ufsc.bridge.pec.model.transmissao.TipoOrigemDadoTransporteEnum;
import br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteItemNodo;
import br.ufsc.bridge.querydsl.selection.Select;
import br.ufsc.bridge.querydsl.selection.SelectionConverter;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAUpdateClause;

import java.lang.annotation.Annotation;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.thrift.TBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Classe responsável por realizar operações de persitência no banco para o envio de dados.
 * 
 * 
 */
@Service
@Transactional
public class EnvioDadosTransmitirPersistServiceImpl {

	
	private static final Logger log = LoggerFactory.getLogger(EnvioDadosTransmitirPersistServiceImpl.class);
	
	/**
	 * Turns the 0/1 column built in getFinishedMessages into a Boolean: 1 becomes true and 0
	 * becomes false.
	 */
	private static final SelectionConverter<Integer, Boolean> finishedConv = value -> equalsOne(value);
	
	private static BooleanPath enviadoPath = loteTransporteItemNodo.enviado;
	
	/**
	 * Inside a grouped query, each item-node row adds 1 when enviado is true and 0 otherwise, so
	 * the sum is the number of sent items.
	 */
	private static NumberExpression<Integer> sumSends = new CaseBuilder().when(enviadoPath.eq(true)).then(ONE).otherwise(ZERO).sum();
	
	private static BooleanExpression notSend = sumSends.eq(ZERO);
	
	/**
	 * Counts unsent items the same way. A row whose enviado is null adds 0 to both sums.
	 */
	private static NumberExpression<Integer> sumNotSends = new CaseBuilder().when(enviadoPath.eq(false)).then(ONE).otherwise(ZERO).sum();
	
	private static BooleanExpression allSend = sumNotSends.eq(ZERO);
	
	/**
	 * The when branches are tested in order. Example: 3 items with 0 sent gives NAO_ENVIADO, 3
	 * sent and 0 unsent gives TOTALMENTE_ENVIADO, and 1 sent with 2 unsent falls to
	 * PARCIALMENTE_ENVIADO. If both sums are zero, NAO_ENVIADO wins because it is checked first.
	 */
	private static NumberExpression<Long> situacaoCase = new CaseBuilder().when(notSend).then(asNumber(NAO_ENVIADO)).when(allSend)
			.then(asNumber(TOTALMENTE_ENVIADO)).otherwise(asNumber(PARCIALMENTE_ENVIADO));
	
	@Autowired
	private DAO dao;

	@Autowired
	private CdiHelper cdi;

	@Autowired
	private DadoRecebidoService dadoRecebidoService;

	/**
	 * Salva um lote no banco de dados.
	 * Este método persiste um {@link LoteTransporteItem} associado a um
	 * {@link LoteTransporte}.
	 * Caso exista o parametro ID do lote nulo, ele eh criado.
	 * 
	 * @param isRetransmissao 
	 * @param loteId 
	 * @param ibge      o codigo ibge da cidade
	 * @param batch 
	 * 
	 * @return o ID do lote salvo
	 */
	public Long saveLote(boolean isRetransmissao, Long loteId, String ibge, List<Long> batch) {
		LoteTransporte loteTransporte = null;

		// With an id, items are appended to an existing batch through a reference, without loading
		// the row. Without an id, a new batch is created first.
		if (loteId != null) {
			loteTransporte = dao.getReference(LoteTransporte.class, loteId);
		} else {
			loteTransporte = persistLoteTransporte(ibge, isRetransmissao);
			// The new id is returned so the caller can pass it back on later calls and keep adding
			// items to the same batch.
			loteId = loteTransporte.getId();
		}

		// Each entry is a DadoTransp id, and each becomes one item row. An empty list adds nothing
		// but still returns the id, creating the batch if needed.
		for (Long entry : batch) {
			LoteTransporteItem loteItem = new LoteTransporteItem();
			loteItem.setDadoTransporte(dao.getReference(DadoTransp.class, entry));
			loteItem.setLoteTransporte(loteTransporte);

			dao.persist(loteItem);
		}

		return loteId;
	}

	/**
	 * Constrói e persiste um lote de transporte na base de dados
	 * 
	 * @param ibge    o codigo ibge da cidade
	 * @param isRetransmissao se o lote e de retransmissao ou nao
	 * 
	 * @return o lote de tranporte persistido
	 */
	private LoteTransporte persistLoteTransporte(String ibge, boolean isRetransmissao) {
		LoteTransporte loteTransporte = new LoteTransporte();
		loteTransporte.setDataCriacao(Instant.now());
		loteTransporte.setCodIbge(ibge);
		loteTransporte.setIsLoteRetransmissao(isRetransmissao);
		// Sets the creation time, IBGE code and retransmission flag before persisting. Other
		// fields of the batch are not touched here.
		dao.persist(loteTransporte);
		return loteTransporte;

	}

	/**
	 * Carrega os dados Serializados e Identificados por UUID
	 * 
	 * @param dtos o DTO simples que ira ser carregado.
	 * @param service 
	 * 
	 * @throws Exception caso acontece alguma excecao enquanto a leitura dos dados
	 */
	public void loadTransmissible(List<TransmissibleDto> dtos, TransmissibleService service) throws Exception {

		// The qualifiers are built for each DTO because the transport version can differ from one
		// DTO to the next.
		for (TransmissibleDto transmissibleDto : dtos) {

			Annotation loadsTransmissibleQualifier = new LoadsTransmissibleQualifier(service.getLoaderEnum());
			Annotation transportVersionQualifier = new TransportVersionQualifier(
					TransportVersionEnum.buildFromString(transmissibleDto.getVersao()));

			// The loader is chosen by the service's loader kind together with the DTO's version,
			// and it loads the source record by idDado.
			TransmissibleLoader loader = cdi.getBean(TransmissibleLoader.class, loadsTransmissibleQualifier,
					transportVersionQualifier);
			Object transport = loader.load(transmissibleDto.getIdDado());

			// The converter is picked by the runtime class of the loaded object, so the loader's
			// concrete return type decides which converter is used.
			Transport2Thrift converter = cdi.getBean(Transport2Thrift.class,
					new ConvertsTransportQualifier( transport.getClass() ) );
			TBase thrift = converter.convert(transport);

			// Serializar o objeto do tipo thrift e guardar no atributo
			// dadoSerializado

			byte[] dadoThrift = ThriftSerialize.serializeBinaryProtocol(thrift);

			// The form UUID is read from the converted Thrift object according to the service's
			// data type.
			transmissibleDto.setUuidFicha(TipoDadoTranspEnum.getUuidFicha(thrift, service.getTipoDado()));

			// The DTOs are filled in place. saveTransmissibleAndUpdate reads the payload and type
			// set here, so it has to run after this method. Any exception from loading, converting
			// or serializing stops the loop and propagates.
			transmissibleDto.setDado(dadoThrift);
			transmissibleDto.setIdTipoDado(service.getTipoDado());

		}
	}

	/**
	 * Salva os dados para transmissao, previamente serializados
	 * (criados, editados, cancelados)
	 * 
	 * @param dtos o DTO simples que ira ser carregado.
	 * @param service 
	 */
	public void saveTransmissibleAndUpdate(List<TransmissibleDto> dtos, TransmissibleService service) {
		// Collects source record ids (idDado), not DadoTransp ids, for the service's updateEnviado
		// call.
		List<Long> ids = new ArrayList<>();
		for (TransmissibleDto transmissibleDto : dtos) {
			DadoTransp dadoTransp;
			// A DTO without a DadoTransp id creates a new row. Otherwise the existing row is
			// loaded and overwritten with the new payload and revision.
			if (transmissibleDto.getIdDadoTransp() == null) {
				dadoTransp = new DadoTransp();
			} else {
				dadoTransp = dao.find(DadoTransp.class, transmissibleDto.getIdDadoTransp());
			}

			dadoTransp.setTipoDadoTransporte(
					dao.getReference(TipoDadoTransporte.class, transmissibleDto.getIdTipoDado()));
			dadoTransp.setCodIbge(transmissibleDto.getIbge());

			dadoTransp.setUuidFicha(transmissibleDto.getUuidFicha());
			dadoTransp.setUuidDadoSerializado(transmissibleDto.getUuid());
			dadoTransp.setCnesDadoSerializado(transmissibleDto.getCnes());
			dadoTransp.setIneDadoSerializado(transmissibleDto.getIne());
			
			// Every row saved here is marked as created locally and validated, whatever it held
			// before.
			dadoTransp.setTipoOrigemDadoTransp(
					dao.getReference(TipoOrigemDadoTransporte.class,
							TipoOrigemDadoTransporteEnum.CRIADO_LOCAL.getId()));

			dadoTransp.setVersao(transmissibleDto.getVersao());
			dadoTransp.setValidado(true);

			dadoTransp.setDadoSerializado(transmissibleDto.getDado());
			dadoTransp.setRevisao(transmissibleDto.getRevisao());
			dadoTransp.setCancelado(transmissibleDto.getCancelado());

			// A row loaded by find is already managed, so its changes are written on flush.
			// persist only matters for new rows.
			dao.persist(dadoTransp);

			ids.add(transmissibleDto.getIdDado());

			// Boolean.TRUE.equals treats a null cancelled flag as not cancelled.
			if (Boolean.TRUE.equals(transmissibleDto.getCancelado())) {

				Annotation[] qualifiers = {
						new DeletesTransmissibleQualifier(service.getTipoDado()),
						new TransportVersionQualifier(
								TransportVersionEnum.buildFromString(transmissibleDto.getVersao())) };

				// A deleter is optional. It is called only when one is registered for this data
				// type and version.
				if (cdi.exists(TransmissibleDeleter.class, qualifiers)) {
					
					cdi.getBean(TransmissibleDeleter.class, qualifiers).delete(transmissibleDto);
				
				}
			}

		}
		
		// Marks all processed source records as sent in one call, after the loop.
		service.updateEnviado(ids);
		
		// Only DTOs that came in with an existing DadoTransp id are passed, because new rows leave
		// the DTO's id null and the filter removes them.
		dadoRecebidoService.updateProcessosDadoTranspNovaRevisao(dtos.stream()
				.map(TransmissibleDto::getIdDadoTransp)
				.filter(Objects::nonNull)
				.collect(Collectors.toList()));
	}

	public void updateEnviado(List<Long> ids, TransmissibleService service) {
		service.updateEnviado(ids);
	}

	/**
	 * Salva um loteNodo no {@link br.ufsc.bridge.pec.model.transmissao.LoteTransporteNodo}.
	 * Este método persiste um {@link LoteTransporteNodo} associado a um
	 * {@link Node} e um {@link LoteTransporte}.
	 * 
	 * @param idNodo    o ID do Nodo
	 * @param idsLoteTransp a lista IDs dos {@link LoteTransporte}
	 */
	public void saveLoteNodo(Long idNodo, List<Long> idsLoteTransp) {
		// A single reference to the NAO_ENVIADO situation is shared by every row created in the
		// loop.
		SituacaoLoteTransporteNodo situacao = dao.getReference(SituacaoLoteTransporteNodo.class,
				SituacaoLoteTransporteNodo.NAO_ENVIADO);
		Node node = dao.getReference(Node.class, idNodo);

		// Creates one batch-node row per batch id, all aimed at the same node.
		for (Long idLoteTransp : idsLoteTransp) {
			LoteTransporteNodo loteNodo = new LoteTransporteNodo();
			loteNodo.setLoteTransporte(dao.getReference(LoteTransporte.class, idLoteTransp));
			loteNodo.setNodoDestino(node);
			loteNodo.setSituacaoLoteTransporte(situacao);
			dao.persist(loteNodo);

		}

	}

	/**
	 * Salva um loteNodo no {@link br.ufsc.bridge.pec.model.transmissao.LoteTransporteItemNodo}.
	 * Este método persiste um {@link LoteTransporteItemNodo} associado a um
	 * {@link Node} e um {@link LoteTransporteItem}.
	 * 
	 * @param idNodo    o ID do Nodo
	 * @param idsLoteItemTransp a lista IDs dos {@link LoteTransporteItem}
	 */
	public void saveLoteItemNodo(Long idNodo, List<Long> idsLoteItemTransp) {
		Node node = dao.getReference(Node.class, idNodo);

		for (Long idLoteItem : idsLoteItemTransp) {
			LoteTransporteItemNodo loteItemNodo = new LoteTransporteItemNodo();
			loteItemNodo.setLoteTransporteItem(dao.getReference(LoteTransporteItem.class, idLoteItem));
			loteItemNodo.setNodoDestino(node);
			// Starting at false makes each new item count in sumNotSends until a send result is
			// recorded.
			loteItemNodo.setEnviado(Boolean.FALSE);
			dao.persist(loteItemNodo);
		}

	}

	
	/**
	 * Keys in the report are LoteTransporteItemNodo ids. Successful sends get the fixed success
	 * message, and sends with a returned error are still marked sent but keep that error text.
	 * Items that were not sent are marked false with their message.
	 */
	public void updateLoteItemNodo(EnvioDadosReportDto reportDto) {
		
		QLoteTransporteItemNodo qItemNodo = QLoteTransporteItemNodo.loteTransporteItemNodo;
		
		// Successful ids are written in one bulk update, and only when there are any.
		if(reportDto.hasSends()){
			JPAUpdateClause update = getUpdateLoteItemNodo(qItemNodo, "O item foi enviado com sucesso", true);
			
			update.where(qItemNodo.id.in( reportDto.getSends() ) );
			update.execute();			
		}
		
		// Each id with its own message needs its own update statement.
		for (Entry<Long, String> entry : reportDto.getSendsWithReturnError().entrySet() ) {
			
			JPAUpdateClause update = getUpdateLoteItemNodo(qItemNodo, entry.getValue(), true);
			
			update.where( qItemNodo.id.eq( entry.getKey() ));
			update.execute();
			
		}
		
		for (Entry<Long, String> entry : reportDto.getNotSends().entrySet() ) {
			
			JPAUpdateClause update = getUpdateLoteItemNodo(qItemNodo, entry.getValue(), false);
			
			update.where( qItemNodo.id.eq( entry.getKey() ));
			update.execute();
			
		}
		
	}
	
	/**
	 * Sets the message, the sent flag and the attempt time. The caller must add a where clause
	 * before execute, or every item-node row would be updated.
	 */
	private JPAUpdateClause getUpdateLoteItemNodo(QLoteTransporteItemNodo qItemNodo, String msg, boolean enviado){
		
		JPAUpdateClause update =  dao.queryFactory().update(qItemNodo);
		update.set(qItemNodo.msgUltimaTentativa, msg);
		update.set(qItemNodo.enviado, enviado);
		update.set(qItemNodo.dtUltimaTentativa, Instant.now());
		return update;
	}
	
	/**
	 * Faz o update pra todos os lotes nao finalizados do no destino, informando a situacao se ele foi ou nao TOTALMENTE_ENVIADO
	 * @param idNodo o no que se deseja fazer update
	 * @param page pagina a ser feito
	 * @return lotes que foram atualizados
	 */
	public List<Long> updateLoteNodo(Long idNodo, FromTo page){
		
		// Batch ids are read before the update, because afterwards the not-fully-sent filter would
		// drop batches that have just become TOTALMENTE_ENVIADO. The page bounds are inclusive and
		// apply to batch-node ids.
		List<Long> lotesToUpdate = queryLoteNodoForUpdate(idNodo)
				.where( loteTransporteNodo.id.between(page.from, page.to) )
				.select(loteTransporteNodo.loteTransporte().id)
				.fetch();
		
		// Correlated subquery: it aggregates this node's item rows whose item belongs to the batch
		// of the row being updated. Example: 4 items with 2 sent gives PARCIALMENTE_ENVIADO.
		JPAQuery<Long> subQuery =  dao.queryFactory()
			.select( situacaoCase )
			.from( loteTransporteItemNodo )
			.join( loteTransporteItemNodo.loteTransporteItem(), loteTransporteItem )
			.where(loteTransporteItemNodo.nodoDestino().id.eq(idNodo))
			.where(loteTransporteItem.loteTransporte().id.eq( loteTransporteNodo.loteTransporte().id ));
				
		JPAUpdateClause updateSituacaoLoteNodo = dao.queryFactory().update(loteTransporteNodo);
		updateSituacaoLoteNodo.set(loteTransporteNodo.situacaoLoteTransporte().id, subQuery);
		updateSituacaoLoteNodo.set(loteTransporteNodo.dtUltimaTentativa, Instant.now());
		updateSituacaoLoteNodo.where(loteTransporteNodo.id.between(page.from, page.to));
		updateSituacaoLoteNodo.where(loteTransporteNodo.nodoDestino().id.eq(idNodo));
		// Rows already fully sent keep their situation and attempt time.
		updateSituacaoLoteNodo.where(loteTransporteNodo.situacaoLoteTransporte().id.ne(TOTALMENTE_ENVIADO));
		updateSituacaoLoteNodo.execute();
		
		// Records the attempt time on the parent batches found before the update.
		JPAUpdateClause updateDataTentativaLote = dao.queryFactory().update(loteTransporte);
		updateDataTentativaLote.set(loteTransporte.dataUltimaTentativa, Instant.now());
		updateDataTentativaLote.where(loteTransporte.id.in(lotesToUpdate));
		updateDataTentativaLote.execute();
		
		// This list is meant for getFinishedMessages, which reports the situation of these
		// batches.
		return lotesToUpdate;
				
	}
	
	
	/**
	 * SUPPORTS runs inside the caller's transaction when there is one, and without a transaction
	 * otherwise.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<EnvioLoteDetailAsyncMessage> getFinishedMessages(Long idNodo, List<Long> lotesToUpdate){
		
		// Yields 1 only for TOTALMENTE_ENVIADO and 0 for any other situation, and finishedConv
		// turns that into a Boolean.
		NumberExpression<Integer> finished = new CaseBuilder()
			.when(situacaoLoteTransporteNodo.id.eq(TOTALMENTE_ENVIADO)).then(ONE).otherwise(ZERO);
		
		JPAQuery<?> query = dao.queryFactory().from( loteTransporteNodo);
		query.join(loteTransporteNodo.situacaoLoteTransporte(), situacaoLoteTransporteNodo);
		query.where(loteTransporteNodo.nodoDestino().id.eq(idNodo));
		// Restricts the report to the batches returned by updateLoteNodo for the same node.
		query.where( loteTransporteNodo.loteTransporte().id.in(lotesToUpdate) );
		
		// Each column is mapped onto the message field named by the meta path. The finished column
		// goes through finishedConv.
		Select<EnvioLoteDetailAsyncMessage> select = new Select<>(EnvioLoteDetailAsyncMessage.class);
		
		select.as( loteTransporteNodo.loteTransporte().id, meta.idLote ); 
		select.as( loteTransporteNodo.nodoDestino().id, meta.idNodo ); 
		select.as( finished, meta.finished, finishedConv);
		select.as( situacaoLoteTransporteNodo.descricao, meta.situacaoDesc);
		
		return query.select(select).fetch();
	}
	
	/**
	 * Busca todos os lotes nao finalizado do nodo destino
	 * @param idNodo o no destino a ser buscado
	 * @return query apenas com os lotes nao finalizados
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public JPAQuery<?> queryLoteNodoForUpdate(Long idNodo) {
		
		// The query is returned without a select, so callers can add further filters and choose
		// their own projection, as updateLoteNodo does.
		JPAQuery<?> query = dao.queryFactory().from( loteTransporteNodo );
		query.where( loteTransporteNodo.nodoDestino().id.eq(idNodo) );
		query.where( loteTransporteNodo.situacaoLoteTransporte().id.ne(TOTALMENTE_ENVIADO) );
		
		return query;
	}
	
	/**
	 * Compares with Integer 1, so 0 gives false.
	 */
	private static Boolean equalsOne(Integer value){
		return  value.equals(1);
	}
}
