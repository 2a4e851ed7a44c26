/*
 * Sends the unsent transport data of one destination node over Thrift HTTP, page by page, then
 * records each item's outcome and publishes progress per lote. startEnvioNodo marks the node as
 * running in the map held by envioProcess and opens the HTTP client. enviarLote then walks the id
 * range from getPaginator, and sendPage does the work for each page: load items, convert them with
 * cached senders, transmit the batch, persist the report through persistService, and notify
 * jobManager. When any page existed, finalize updates the node's lote rows in chunks of 50. Every
 * exit closes the client, clears the running flag and schedules the next timer.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir.envio;

import br.gov.bradebex.esus.async.AsyncJobManager;
import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadoTransporteDto;
import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadoTransporteSeletor;
import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadoTransporteTimerDTO;
import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadosReportDto;
import br.gov.bradebex.esus.transport.common.api.nos.NodoDto;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoInstalacaoThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoTransporteThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.MainServiceThrift;
import br.gov.bradebex.esus.transport.service.api.enviodados.detail.EnvioLoteDetailAsyncKey;
import br.gov.bradebex.esus.transport.service.api.enviodados.detail.EnvioLoteDetailAsyncMessage;
import br.gov.bradebex.esus.transport.service.api.enviodados.transmitir.EnvioDadosTransmitirAsyncService;
import br.gov.bradebex.esus.transport.service.api.enviodados.transmitir.EnvioDadosTransmitirJobService;
import br.gov.bradebex.esus.transport.service.impl.enviodados.query.EnvioDadoTransporteNotSendQueryCommand;
import br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir.EnvioDadosTransmitirPersistServiceImpl;
import br.gov.bradebex.esus.transport.service.impl.httpwrapper.DefaultTHttpClient;
import br.gov.bradebex.esus.util.MinMaxPagination;
import br.ufsc.bridge.data.command.querydsl.jpa.JpaQueryCommandExecutor;
import br.ufsc.bridge.pec.backend.app.config.properties.BridgeProperties;
import br.ufsc.bridge.pec.model.transmissao.QLoteTransporteItem;
import br.ufsc.bridge.pec.model.transmissao.QLoteTransporteItemNodo;
import br.ufsc.bridge.pec.model.transmissao.q4.QLoteTransporteNodo;
import br.ufsc.bridge.pec.model.transmissao.SituacaoLoteTransporteNodo;

import com.mysema.query.Tuple;
import com.mysema.query.jpa.impl.JPAQuery;
import com.mysema.query.types.path.NumberPath;
import com.obdelix.seriet10.common.business.exceptions.T10Exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.EqualsAndHashCode;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Per-send state (client, maps, report) is held in locals and parameters; the only shared mutable
 * state touched here is envioProcess's running map.
 */
@Stateless
public class EnvioNodoDadoTransporteServiceImpl {
    private final static Logger log = LoggerFactory.getLogger(EnvioNodoDadoTransporteServiceImpl.class);
    @Inject
    private BridgeProperties bridgeProperties;
    @PersistenceContext
    private EntityManager em;
    @Inject
    private AsyncJobManager jobManager;
    @Inject
    private EnvioDadosTransmitirPersistServiceImpl persistService;
    @Inject
    private EnvioDadoTransporteTimerServiceImpl envioProcess;
    /**
     * Injected lazily; in this class it is used only by getRemetente to load senders.
     */
    @Inject
    @Lazy
    private EnvioDadosTransmitirJobService transmitirJobService;
    @Inject
    private EnvioDadosTransmitirAsyncService transmitirAsyncService;

    /**
     * Runs with no surrounding transaction, so a long network send is not held inside one
     * transaction for the whole node.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void startEnvioNodo(
            final EnvioDadoTransporteTimerDTO info) {
        NodoDto nodo = info.getNodo();
        DefaultTHttpClient httpClient = new DefaultTHttpClient();
        try {
            // Set before any work; the finally block resets it, so the flag is cleared even when
            // sending fails.
            envioProcess.getEnvioNodoRunning().put(nodo, true);
            httpClient.initThttpClient(nodo.getHostname());
            log.trace("Envio dados: envio dados iniciado para nodo "
                    + nodo.getName());
            // hasPages is true only when the paginator found unsent item-node rows; it decides
            // both finalize and the notify flag below.
            boolean hasPages = enviarLote(
                    new EnvioDadoTransporteSeletor(nodo.getId()), httpClient);
            log.trace("Envio dados: envio dados finalizado para nodo "
                    + nodo.getName());
            if (hasPages) {
                log.trace(
                        "Envio dados: atualizando lote item nodo enviados para nodo "
                                + nodo.getName());
                finalize(nodo.getId());
                log.trace(
                        "Envio dados: atualização lote item nodo enviados para nodo "
                                + nodo.getName() + "finalizada");
            }
            transmitirAsyncService.notify("Envio de dados para o servidor "
                    + nodo.getName() + " finalizado", hasPages, false);
        } catch (TTransportException e) {
            // Connection-level failure: only logged, with no finalize. TTransportException extends
            // TException, so it must be caught before the next clause.
            log.error(
                    "Erro ao criar conexão para enviar, url: "
                            + nodo.getHostname(), e);
        } catch (TException e) {
            // Other Thrift errors, such as a batch failure rethrown by sendPage when
            // continueOnError is off, still run finalize over this node's lote rows.
            log.error("Erro no lado do cliente, url: " + nodo.getHostname(),
                    e);
            finalize(nodo.getId());
        } catch (Exception e) {
            // Anything else, including a T10Exception from loading a sender, is only logged.
            log.error("Erro inesperado ao enviar: " + nodo.getHostname(), e);
        } finally {
            // Runs on every path, so the next timer is always started, even after an error.
            httpClient.close();
            envioProcess.getEnvioNodoRunning().put(nodo, false);
            envioProcess.startNewTimer(info);
        }
    }

    /**
     * One Thrift client is shared by all pages. An exception from any page stops the remaining
     * pages and propagates to startEnvioNodo.
     */
    private boolean enviarLote(
            final EnvioDadoTransporteSeletor seletor,
            DefaultTHttpClient httpClient) throws Exception {
        MinMaxPagination paginator = getPaginator(seletor.getIdNodo());
        MainServiceThrift.Client client = new MainServiceThrift.Client(httpClient.getProtocol("eSUS.MainServiceThrift"));
        for (MinMaxPagination.FromTo page : paginator)
            sendPage(seletor.setPage(page), httpClient, client);
        return paginator.hasPages();
    }

    /**
     * Reports items that failed to convert as "send with return error", reports server-accepted
     * items as sent, and reports the rest as not sent. Only accepted and unconvertible items are
     * added to the per-lote counts.
     */
    private void sendPage(
            final EnvioDadoTransporteSeletor seletor,
            final DefaultTHttpClient httpClient,
            final MainServiceThrift.Client client)
                    throws TException, T10Exception {
        EnvioDadosReportDto envioReport = new EnvioDadosReportDto();
        Map<RemetenteKey, DadoInstalacaoThrift> remetentes = new HashMap<>();
        Map<Long, Long> loteEnvioCount = new HashMap<>();
        // Loads the page's rows that are not yet sent. The seletor carries the node id and the
        // page range.
        List<EnvioDadoTransporteDto> list = new JpaQueryCommandExecutor(em).executeQuery(
                new EnvioDadoTransporteNotSendQueryCommand(),
                seletor);
        // Maps each data uuid to its row so response items can be matched back. When two rows
        // share a uuid, the first is kept and the second is dropped from the map.
        Map<String, EnvioDadoTransporteDto> uuidIdItemNodo = list
                .stream()
                .collect(Collectors.toMap(
                        EnvioDadoTransporteDto::getUuidDado,
                        Function.identity(),
                        (existing, replacement) -> existing));
        ArrayList<DadoTransporteThrift> transports = new ArrayList<>(list.size());
        for (EnvioDadoTransporteDto item : list) {
            // A sender load failure throws out of this loop before anything is transmitted or
            // persisted for the page.
            DadoInstalacaoThrift remetente = getRemetente(item.getIbge(),
                    item.getIsRetransmissao(), remetentes);
            try {
                transports.add(item.convertToThrift(item.getIdLote(),
                        item.getIsRetransmissao(), remetente));
            } catch (TProtocolException e) {
                // A row that cannot be converted is left out of the batch and still counted for
                // its lote. It is removed from the map so notSendAll cannot report it a second
                // time.
                envioReport.addSendWithReturnError(item.getIdItemNodo(),
                        getExceptionMessage(e));
                updateLoteCount(loteEnvioCount, item);
                uuidIdItemNodo.remove(item.getUuidDado());
            }
        }
        // Set only when a transport error is tolerated; it suppresses the progress notification
        // for this page.
        boolean hasError = false;
        try {
            // Response items are matched by uuid. Rows without an error are reported as sent and
            // counted; rows with an error are reported as not sent with the server's message and
            // are not counted.
            client.transmitBatch(transports)
                    .getItems()
                    .forEach(item -> {
                        EnvioDadoTransporteDto dadoTransporteDto = uuidIdItemNodo
                                .get(item.getUuid());
                        if (!item.isSetError()) {
                            envioReport.addSend(dadoTransporteDto
                                    .getIdItemNodo());
                            updateLoteCount(loteEnvioCount, dadoTransporteDto);
                        } else {
                            envioReport.addNotSend(
                                    dadoTransporteDto.getIdItemNodo(),
                                    item.getError());
                            log.error(item.getError());
                        }
                    });
        } catch (TApplicationException e) {
            // A server-side application error marks the whole batch as not sent. The buffer is
            // reset so the shared HTTP client can carry the next page. Because
            // TApplicationException extends TException, this clause must come first.
            notSendAll(envioReport, uuidIdItemNodo, e);
            httpClient.resetBuffer();
        } catch (TException e) {
            // Any other Thrift error also marks the whole batch as not sent. If continueOnError is
            // off, the report is persisted before rethrowing, so the outcome is kept even though
            // the remaining pages are abandoned.
            notSendAll(envioReport, uuidIdItemNodo, e);
            if (bridgeProperties.getEnvio().isLogUUIDEnabled()) {
                String uuidsLoteProblematico = transports.stream()
                        .map(DadoTransporteThrift::getUuidDadoSerializado)
                        .collect(Collectors.joining(", "));
                log.error("UUIDs não enviados: " + uuidsLoteProblematico, e);
            }
            if (!bridgeProperties.getEnvio().isContinueOnError()) {
                persistService.updateLoteItemNodo(envioReport);
                throw e;
            }
            hasError = true;
        }
        // Persists the outcomes in all non-throwing cases. Notification uses the ENVIANDO state,
        // so the message is never marked finished.
        persistService.updateLoteItemNodo(envioReport);
        if (!hasError)
            notify(seletor.getIdNodo(), loteEnvioCount,
                    SituacaoLoteTransporteNodo.ENVIANDO, "Enviando");
    }

    /**
     * Every row still in the map, meaning every converted row, gets the same not-sent message
     * built from the exception and its cause.
     */
    private void notSendAll(
            final EnvioDadosReportDto envioReport,
            final Map<String, EnvioDadoTransporteDto> uuidIdItemNodo,
            final TException e) {
        String exceptionMessage = getExceptionMessage(e);
        uuidIdItemNodo.values()
                .forEach(
                        item -> envioReport.addNotSend(
                                item.getIdItemNodo(),
                                exceptionMessage));
    }

    /**
     * Reads the min and max lote-node ids for the node and updates them in ranges of 50. For each
     * range, the lote ids that were updated are turned into finished messages by persistService,
     * and each message is published under its lote's key.
     */
    private void finalize(
            final Long idNodo) {
        var id = QLoteTransporteNodo.loteTransporteNodo.id;
        var minMaxTuple = persistService.queryLoteNodoForUpdate(idNodo)
                .select(id.min(), id.max()).fetchOne();
        for (MinMaxPagination.FromTo fromTo : new MinMaxPagination(minMaxTuple.get(id.min()),
                minMaxTuple.get(id.max()), 50)) {
            List<Long> updatedLotes = persistService
                    .updateLoteNodo(idNodo, fromTo);
            for (EnvioLoteDetailAsyncMessage m : persistService
                    .getFinishedMessages(idNodo, updatedLotes))
                jobManager.notify(new EnvioLoteDetailAsyncKey(m.getIdLote()),
                        m);
        }
    }

    /**
     * Increments the per-lote counter, starting at 1. For example, three rows of lote 7 give
     * {7=3}.
     */
    private void updateLoteCount(
            final Map<Long, Long> loteEnvioCount,
            final EnvioDadoTransporteDto item) {
        loteEnvioCount.put(item.getIdLote(),
                loteEnvioCount.containsKey(item.getIdLote())
                        ? loteEnvioCount.get(item.getIdLote()) + 1 : 1);
    }

    /**
     * Publishes one message per lote with this page's count only, not a running total. finished is
     * true only when situacaoId equals TOTALMENTE_ENVIADO.
     */
    private void notify(
            final Long idNodo,
            final Map<Long, Long> loteEnvioCount,
            final Long situacaoId,
            final String situacaoDesc) {
        for (Map.Entry<Long, Long> entry : loteEnvioCount.entrySet()) {
            EnvioLoteDetailAsyncKey key = new EnvioLoteDetailAsyncKey(
                    entry.getKey());
            EnvioLoteDetailAsyncMessage message = new EnvioLoteDetailAsyncMessage();
            message.setIdLote(entry.getKey());
            message.setIdNodo(idNodo);
            message.setCountEnvio(entry.getValue());
            message.setFinished(
                    SituacaoLoteTransporteNodo.TOTALMENTE_ENVIADO.equals(situacaoId));
            message.setSituacaoDesc(situacaoDesc);
            jobManager.notify(key, message);
        }
    }

    /**
     * Takes the min and max ids of the node's item-node rows that are not yet sent and joined to
     * their item, then splits that range into pages of the configured batch size.
     */
    private MinMaxPagination getPaginator(
            final Long idNodo) {
        QLoteTransporteItemNodo qLoteItemNodo = QLoteTransporteItemNodo.loteTransporteItemNodo;
        QLoteTransporteItem qLoteItem = QLoteTransporteItem.loteTransporteItem;
        JPAQuery query = new JPAQuery(em).from(qLoteItemNodo);
        query.join(qLoteItemNodo.loteTransporteItem(), qLoteItem);
        query.where(qLoteItemNodo.nodoDestino().id.eq(idNodo));
        query.where(qLoteItemNodo.enviado.eq(false));
        NumberPath<Long> id = qLoteItemNodo.id;
        Tuple tuple = query.uniqueResult(id.min(), id.max());
        return new MinMaxPagination(tuple.get(id.min()),
                tuple.get(id.max()),
                bridgeProperties.getEnvio().getBatchSize());
    }

    // Caches the sender per (ibge, retransmissao) within a page
    private DadoInstalacaoThrift getRemetente(
            final String ibge,
            final Boolean isRetransmissao,
            final Map<RemetenteKey, DadoInstalacaoThrift> remetentes)
                    throws T10Exception {
        // Lombok equality over both fields makes equal (ibge, retransmissao) pairs share one
        // entry, so each sender is loaded at most once per page.
        RemetenteKey remetenteKey = new RemetenteKey(ibge, isRetransmissao);
        if (!remetentes.containsKey(remetenteKey))
            remetentes.put(remetenteKey, getRemetente(ibge, isRetransmissao));
        return remetentes.get(remetenteKey);
    }

    private DadoInstalacaoThrift getRemetente(
            final String ibge,
            final Boolean retransmissao) throws T10Exception {
        try {
            // Logs the ibge for context and rethrows, so the failure aborts the page and ends the
            // node's send in startEnvioNodo's generic catch.
            return transmitirJobService
                    .loadRemetente(ibge, retransmissao);
        } catch (T10Exception eRemetente) {
            log.error("Erro ao criar remetente para enviar, ibge: " + ibge,
                    eRemetente);
            throw eRemetente;
        }
    }

    private String getExceptionMessage(
            final Exception e) {
        // Appends the cause's message when there is one. For example, message "A" with cause "B"
        // gives "A, causa: B".
        if (e.getCause() != null)
            return e.getMessage() + ", causa: " + e.getCause().getMessage();
        return e.getMessage();
    }

    /**
     * Lombok builds equals and hashCode from both fields, which the HashMap lookup in getRemetente
     * depends on.
     */
    @EqualsAndHashCode
    private class RemetenteKey {
        String ibge;
        Boolean retransmissao;

        public RemetenteKey(String ibge, Boolean retransmissao) {
            this.ibge = ibge;
            this.retransmissao = retransmissao;
        }
    }
}
