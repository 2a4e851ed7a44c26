/*
 * Schedules and starts data sends to each remote node, keeping one scheduled task per node in the
 * timers map. startEnvio walks the nodes returned by NodoDtoQueryCommand and calls startNewTimer
 * for any node without a timer, or whose timer has expired with no send running. startNewTimer
 * checks that the node is active, counts its unsent items, validates the destination and asks the
 * server how long to wait. createTimer then schedules startEnvioNodo, which hands the work to
 * EnvioNodoDadoTransporteServiceImpl. Each step of the process posts a status message through the
 * async transmit service.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir.envio;

import br.gov.braretro.common.utils.date.EsusDataUtil;
import br.gov.bradebex.esus.AppConfig;
import br.gov.bradebex.esus.constants.EsusCommunConstants;
import br.gov.bradebex.esus.transport.common.api.enviodados.EnvioDadoTransporteTimerDTO;
import br.gov.bradebex.esus.transport.common.api.nos.NodoDto;
import br.gov.bradebex.esus.transport.common.generated.thrift.MainServiceThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.availability.AvailabilityRequestThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.availability.AvailabilityResponseThrift;
import br.gov.bradebex.esus.transport.service.api.configuracaonos.ConfiguracoesNosService;
import br.gov.bradebex.esus.transport.service.api.enviodados.transmitir.EnvioDadosTransmitirAsyncService;
import br.gov.bradebex.esus.transport.service.impl.enviodados.query.NodoDtoQueryCommand;
import br.gov.bradebex.esus.transport.service.impl.httpwrapper.DefaultTHttpClient;
import br.gov.bradebex.esus.user.services.ErpConstants;
import br.ufsc.bridge.data.command.querydsl.jpa.JpaQueryCommandExecutor;
import br.ufsc.bridge.pec.backend.transport.TransmissaoLinkConnectionValidator;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;
import br.ufsc.bridge.pec.model.transmissao.Node;
import br.ufsc.bridge.pec.model.transmissao.QLoteTransporteItemNodo;
import br.ufsc.bridge.pec.model.transmissao.QNode;

import com.mysema.query.jpa.impl.JPAQuery;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.ejb.Singleton;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.SneakyThrows;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Singleton
public class EnvioDadoTransporteTimerServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(EnvioDadoTransporteTimerServiceImpl.class);

    public static final Integer LOTE_BATCH_SIZE = 200;

    /**
     * Format strings: TUDO_ENVIADO takes the server name and the next check time; ENVIO_AGENDADO
     * takes the pending count, the server name and the scheduled time.
     */
    private static final String TUDO_ENVIADO = "Todas as fichas já foram enviadas para o servidor %s, uma nova verificação ocorrerá as %s";
    private static final String ENVIO_AGENDADO = "Existem %d fichas pendentes para o servidor %s, o envio foi agendado para as %s";

    @PersistenceContext
    private EntityManager em;
    @Autowired
    private TaskScheduler scheduler;
    @Inject
    private AppConfig appConfig;

    @Inject
    private EnvioNodoDadoTransporteServiceImpl envioNodo;

    @Inject
    private EnvioDadosTransmitirAsyncService transmitirAsyncService;

    @Inject
    private TransmissaoLinkConnectionValidator transmissaoLinkConnectionValidator;

    @Inject
    private ConfiguracoesNosService configuracoesNosService;

    /**
     * One entry per node holding its scheduled task and expiration; startNewTimer removes the
     * entry when it stops scheduling a node, and createTimer replaces it.
     */
    private Map<NodoDto, EnvioDadoTransporteTimerDTO> timers = new ConcurrentHashMap<>();

    /**
     * Usado pra saber se um envio de nodo está executando.
     */
    private final Map<NodoDto, Boolean> envioNodoRunning = new ConcurrentHashMap<>();

    /**
     * SneakyThrows lets the checked exceptions from waiting on a schedule escape without being
     * declared.
     */
    @SneakyThrows
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void startEnvioUnificacaoBase(Long idNodo) {
        // abort all pending envio
        for (EnvioDadoTransporteTimerDTO timerDTO : timers.values()) {
            // A delay of zero or less means the task is due or already running, so the loop waits
            // for it to finish; tasks still in the future are cancelled and dropped. The values
            // view of a ConcurrentHashMap allows removal during this loop.
            if (timerDTO.getSchedule().getDelay(TimeUnit.NANOSECONDS) <= 0) {
                timerDTO.getSchedule().get();
            } else {
                timerDTO.getSchedule().cancel(true);
                timers.remove(timerDTO.getNodo());
            }
        }

        Node node = em.find(Node.class, idNodo);

        // Starts the send to the chosen node at once, not through a timer, so it is not added to
        // the timers map here.
        envioNodo.startEnvioNodo(new EnvioDadoTransporteTimerDTO(new NodoDto(node.getId(), node.getName(), node.getHostname())));
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void startEnvio() {
        for (NodoDto nodo : new JpaQueryCommandExecutor(em).executeQuery(new NodoDtoQueryCommand(), Boolean.TRUE)) {
            log.trace("Envio dados: iniciando envio para o nodo: " + nodo.getName() + ".");
            // Only nodes without a timer get a new one straight away; a node with a timer is
            // rescheduled only when its expiration has passed and its running flag is not set.
            if (!timers.containsKey(nodo)) {
                startNewTimer(new EnvioDadoTransporteTimerDTO(nodo));
            } else {
                // se o timer estiver expirado e o envioNodoRunning for false reagenda o envio
                Date expiration = timers.get(nodo).getExpiration();
                String message = "O envio para o servidor " + nodo.getName();
                if (expiration.before(new Date())) {
                    Boolean isRunningEnvio = envioNodoRunning.get(nodo);
                    // A missing flag counts as not running, so an expired timer with no flag is
                    // rescheduled.
                    if (isRunningEnvio != null && isRunningEnvio) {
                        message += ", iniciado às " + EsusDataUtil.getHoraFormatada(expiration) + ", ainda está em execução";
                    } else {
                        startNewTimer(new EnvioDadoTransporteTimerDTO(nodo));
                        message += ", deveria estar em execução, mas não está. Um novo envio será agendado.";
                    }
                } else {
                    message += " está agendado para as " + EsusDataUtil.getHoraFormatada(expiration);
                }
                log.trace("Envio dados: " + message);
                transmitirAsyncService.notify(message, false, false);
            }
        }
    }

    public void startNewTimer(EnvioDadoTransporteTimerDTO timerDTO) {

        //verifica se o nodo está ativo
        NodoDto nodo = timerDTO.getNodo();
        // Inactive nodes lose their timer, so the next startEnvio call sees them as new and checks
        // them again.
        if (!checkNodoAtivo(nodo)) {
            log.trace("Envio dados: envio pausado nodo não ativo. Dados nodo:  " + nodo.getName() + ".");
            timers.remove(nodo);
            return;
        }

        // Define o tempo de expiração.
        if (EsusCommunConstants.IS_APP_TREINAMENTO) {
            // Default wait before the next attempt: 60000 ms (1 minute) in training mode, 900000
            // ms (15 minutes) otherwise. A reply from the server can replace it below.
            timerDTO.setExpiration(new Date(System.currentTimeMillis() + 60000L));
        } else {
            timerDTO.setExpiration(new Date(System.currentTimeMillis() + 900000L));
        }

        // verifica se o nodo é compatível e tem acesso.
        QLoteTransporteItemNodo loteItemNodo = QLoteTransporteItemNodo.loteTransporteItemNodo;

        // Counts the items still marked as not sent whose destination is this node; the count
        // decides whether the server is asked for a slot.
        long totalFichas = new JPAQuery(em)
                .from(loteItemNodo)
                .where(loteItemNodo.enviado.eq(false).and(loteItemNodo.nodoDestino().id.eq(nodo.getId())))
                .count();

        String hostname = nodo.getHostname();
        // Built before the destination check so that the timeout and unreachable cases can
        // reschedule with it.
        String message = String.format(ENVIO_AGENDADO, totalFichas, nodo.getName(), EsusDataUtil.getHoraFormatada(timerDTO.getExpiration()));

        TransmissaoLinkConnectionValidator.ValidationState validationState = transmissaoLinkConnectionValidator.validateDestination(hostname);

        // Wrong environment pairs and sends to this same installation disable the node; an
        // incompatible node only loses its timer. Timeout or an unreachable server keeps the
        // default wait and retries. Any state not listed falls through to the HTTP check.
        switch (validationState) {
            case TREINAMENTO_PARA_PRODUCAO:
            case PRODUCAO_PARA_TREINAMENTO:
            case DESTINO_PROPRIA_INSTALACAO:
                timers.remove(nodo);
                configuracoesNosService.disableNodo(nodo.getId());

                return;

            case INCOMPATIVEL:
                timers.remove(nodo);
                return;

            case TEMPO_ESGOTADO:
            case SERVIDOR_INACESSIVEL:
                createTimer(timerDTO, message);
                return;
        }

        DefaultTHttpClient httpClient = new DefaultTHttpClient();
        // Header asking the remote side to handle this call with a named executor pool.
        httpClient.putHeader("esus-pool-name", "fast_process_executor");

        try {
            httpClient.initThttpClient(hostname);

            if (totalFichas > 0) {
                // Existem fichas pendentes.
                MainServiceThrift.Client client = new MainServiceThrift.Client(httpClient.getProtocol("eSUS.MainServiceThrift"));
                AvailabilityRequestThrift requestThrift = new AvailabilityRequestThrift();
                requestThrift.setSystemVersion(ErpConstants.SYSTEM_VERSION);
                requestThrift.setUuidApplication(appConfig.getUUIDAplicacao());
                requestThrift.setDadoTranspVersion(TransportVersionEnum.getCurrent().asString());
                requestThrift.setTotalFichas(totalFichas);
                AvailabilityResponseThrift responseThrift = client.checkAvailability(requestThrift);
                long waitingTime = responseThrift.getWaitingTime();
                // The waiting time is added to the current millis, so it is read as milliseconds;
                // zero or a negative value means send in 2 seconds, e.g. a reply of 30000 gives
                // now plus 30 s.
                if (waitingTime <= 0) {
                    timerDTO.setExpiration(new Date(System.currentTimeMillis() + 2000L));
                } else {
                    timerDTO.setExpiration(new Date(System.currentTimeMillis() + waitingTime));
                }
                message = String.format(ENVIO_AGENDADO, totalFichas, nodo.getName(), EsusDataUtil.getHoraFormatada(timerDTO.getExpiration()));
            } else {
                // With nothing pending the default expiration stays, and the timer just checks
                // again later.
                message = String.format(TUDO_ENVIADO, nodo.getName(), EsusDataUtil.getHoraFormatada(timerDTO.getExpiration()));
            }

        } catch (TException e) {
            log.error("Erro ao criar conexão para checar disponibilidade, url: " + nodo.getHostname(), e);
            // The finally block still runs after this return, so the timer is scheduled anyway
            // with the earlier ENVIO_AGENDADO message and the default expiration.
            return;
        } finally {
            log.trace("Envio dados: Status do envio: " + message);
            // fecha a conexão com o Transporte corrente
            httpClient.close();
            // Every path that reaches the try ends here, closing the connection and scheduling the
            // next run.
            createTimer(timerDTO, message);
        }

    }

    /**
     * Checa se o nodo esta ativo, se não estiver não realiza envio de dados
     */
    private boolean checkNodoAtivo(NodoDto nodo) {
        QNode qNode = QNode.node;
        // Boolean.TRUE.equals treats a missing row or a null ativo value as inactive.
        return Boolean.TRUE.equals(new JPAQuery(em)
                .from(qNode)
                .where(qNode.id.eq(nodo.getId()))
                .uniqueResult(qNode.ativo));
    }

    private void createTimer(EnvioDadoTransporteTimerDTO timerDTO, String message) {
        log.trace("Envio dados: " + message);
        // The task runs once, at the expiration date; storing the future lets
        // startEnvioUnificacaoBase cancel it or wait on it.
        timerDTO.setSchedule(scheduler.schedule(() -> startEnvioNodo(timerDTO), timerDTO.getExpiration()));
        timers.put(timerDTO.getNodo(), timerDTO);
        transmitirAsyncService.notify(message, false, false);
    }

    private void startEnvioNodo(EnvioDadoTransporteTimerDTO timerDTO) {

        // The node is checked again when the task fires, since it may have been turned off after
        // scheduling.
        if (checkNodoAtivo(timerDTO.getNodo())) {
            log.trace("Envio dados: nodo ativo iniciando envio para nodo " + timerDTO.getNodo().getName());
            envioNodo.startEnvioNodo(timerDTO);
        } else {
            log.trace("Envio dados: nodo inativo. Removendo envio de dados para nodo " + timerDTO.getNodo().getName());
            timers.remove(timerDTO.getNodo());
        }
    }

    /**
     * Returns the live map, not a copy, so callers see and change the same state.
     */
    public Map<NodoDto, EnvioDadoTransporteTimerDTO> getTimers() {
        return timers;
    }

    /**
     * This class only reads these flags; the live map is handed out so that other classes can set
     * them around a send.
     */
    public Map<NodoDto, Boolean> getEnvioNodoRunning() {
        return envioNodoRunning;
    }
}
