/*
 * Records the progress of the linked-citizens processing as rows in a status table.
 * insertStatusInicial adds a new row marked in progress with a start time. The success and error
 * methods later close the newest row, the one with the highest id, by setting its final status and
 * end time. Each method must follow an earlier insertStatusInicial, or it updates an older run's
 * row.
 */
package br.gov.bradebex.esus.transport.service.impl.recebimentodados.processar.acompanhamentocidadaosvinculados;

import static br.ufsc.bridge.pec.model.acompanhamentocidadaosvinculados.q4.QAcompanhamentoCidadaosVinculadosProcessamento.acompanhamentoCidadaosVinculadosProcessamento;

import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.acompanhamentocidadaosvinculados.AcompanhamentoCidadaosVinculadosProcessamento;
import br.ufsc.bridge.pec.model.enums.StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum;

import java.sql.Date;
import java.time.Clock;
import java.time.Instant;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class AcompanhamentoCidadaosVinculadosProcessamentoStatusCommand {

  private final DAO dao;
  private final Clock clock;

  @Transactional
  public void insertStatusInicial() {
    final AcompanhamentoCidadaosVinculadosProcessamento processamento =
        new AcompanhamentoCidadaosVinculadosProcessamento();
    processamento.setStatus(
        StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum.EM_PROCESSAMENTO);
    // The time comes from the injected Clock, so the stored instant follows whatever clock the
    // application provides.
    processamento.setDataInicio(Date.from(Instant.now(clock)));

    dao.persist(processamento);
  }

  @Transactional
  public void updateStatusWithSuccess() {
    final AcompanhamentoCidadaosVinculadosProcessamento lastProcessamento = findLastProcessamento();

    lastProcessamento.setStatus(StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum.PROCESSADO);

    lastProcessamento.setDataFim(Date.from(Instant.now(clock)));
    dao.persist(lastProcessamento);
  }

  @Transactional
  public void updateStatusWithError(String exceptionMessage) {
    final int maxSizeMensagemErro = 2000;
    // The message is cut to its first 2000 characters, so a 2500-character stack message keeps
    // characters 0 through 1999.
    if (exceptionMessage.length() > maxSizeMensagemErro) {
      exceptionMessage = exceptionMessage.substring(0, maxSizeMensagemErro);
    }

    final AcompanhamentoCidadaosVinculadosProcessamento lastProcessamento = findLastProcessamento();

    lastProcessamento.setStatus(StatusProcessamentoAcompanhamentoCidadaosVinculadosEnum.ERRO);

    lastProcessamento.setDataFim(Date.from(Instant.now(clock)));
    lastProcessamento.setMensagemErro(exceptionMessage);

    dao.persist(lastProcessamento);
  }

  protected AcompanhamentoCidadaosVinculadosProcessamento findLastProcessamento() {
    // The newest row is taken as the highest id, not the latest start date.
    return dao.queryFactory()
        .select(acompanhamentoCidadaosVinculadosProcessamento)
        .from(acompanhamentoCidadaosVinculadosProcessamento)
        .orderBy(acompanhamentoCidadaosVinculadosProcessamento.id.desc())
        .fetchFirst();
  }

  public AcompanhamentoCidadaosVinculadosProcessamentoStatusCommand(
      final DAO dao, final Clock clock) {
    this.dao = dao;
    this.clock = clock;
  }
}
