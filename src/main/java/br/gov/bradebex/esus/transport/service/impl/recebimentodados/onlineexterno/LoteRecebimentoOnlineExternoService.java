/*
 * Gives each combination of CPF/CNPJ, lot number and integration credential a single received-lot
 * id per calendar day, creating the lot on first use. findOrCreate checks an in-memory LRU cache
 * under a shared read lock. On a miss it switches to the exclusive write lock, then looks in the
 * database and creates the lot only if the query finds none. The cache and the read/write lock are
 * shared by all callers of this singleton service, so only one thread at a time can query or
 * create after a miss.
 */
package br.gov.bradebex.esus.transport.service.impl.recebimentodados.onlineexterno;

import static br.ufsc.bridge.pec.model.credencialintegracao.q4.QLoteCredencialIntegracao.loteCredencialIntegracao;
import static br.ufsc.bridge.pec.model.transmissao.q4.QRecebimentoLote.recebimentoLote;

import br.gov.bradebex.esus.transport.service.impl.transp.online.RecebimentoLoteService;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.credencialintegracao.CredencialIntegracao;
import br.ufsc.bridge.pec.model.credencialintegracao.LoteCredencialIntegracao;
import br.ufsc.bridge.pec.model.transmissao.RecebimentoLote;

import com.querydsl.jpa.impl.JPAQuery;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.collections.map.LRUMap;
import org.springframework.stereotype.Service;

@Service
public class LoteRecebimentoOnlineExternoService {

  private final RecebimentoLoteService service;

  private final DAO dao;

  // LRUMap reorders its entries on every get, so even lookups under the shared read lock go
  // through the synchronized wrapper.
  private final Map internalCache = Collections.synchronizedMap(new LRUMap());
  private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

  public LoteRecebimentoOnlineExternoService(
      final RecebimentoLoteService service, final DAO dao) {
    this.service = service;
    this.dao = dao;
  }

  public Long findOrCreate(
      final String cpfOuCnpj,
      final String nomeOuRazaoSocial,
      final Long numLote,
      final Long idCredencialIntegracao) {

    // The key includes today's date, so the same CPF/CNPJ, lot and credential map to a new lot id
    // each day, and yesterday's cache entries no longer match.
    final var key = new CacheKey(cpfOuCnpj, numLote, idCredencialIntegracao, LocalDate.now());
    rwl.readLock().lock();
    try {
      // CacheKey gets equals and hashCode over all four fields from @Data, so a key built from
      // equal values finds the stored id.
      final Long loteId = (Long) internalCache.get(key);
      return loteId != null
          ? loteId
          : findCreateRecebimentoLoteSyncronized(key, nomeOuRazaoSocial, idCredencialIntegracao);
    } finally {
      rwl.readLock().unlock();
    }
  }

  // Trades the caller's read lock for the write lock and restores the read lock on exit
  private Long findCreateRecebimentoLoteSyncronized(
      final CacheKey key,
      final String nomeOuRazaoSocial,
      final Long idCredencialIntegracao) {
    // A ReentrantReadWriteLock cannot upgrade a held read lock, so the read lock is released
    // before taking the write lock; another thread may fill the cache in that gap.
    rwl.readLock().unlock();
    rwl.writeLock().lock();
    try {
      // This re-check under the write lock stops two threads that both missed from creating two
      // lots for the same key.
      if (internalCache.containsKey(key)) {
        return (Long) internalCache.get(key);
      }

      Long loteId = getLoteFromDb(key);

      if (loteId == null) {
        loteId = createLote(key, nomeOuRazaoSocial, idCredencialIntegracao);
      }

      internalCache.put(key, loteId);
      return loteId;
    } finally {
      // The read lock is taken before the write lock is released, which the lock allows as a
      // downgrade; findOrCreate's finally then releases that read lock.
      rwl.readLock().lock();
      rwl.writeLock().unlock();
    }
  }

  private Long getLoteFromDb(final CacheKey key) {
    final JPAQuery<?> query =
        dao.queryFactory()
            .from(recebimentoLote)
            .join(recebimentoLote.loteCredencialIntegracao(), loteCredencialIntegracao)
            .where(loteCredencialIntegracao.credencial().id.eq(key.getIdCredencialIntegracao()))
            .where(recebimentoLote.numIdentificadorResponsavel.eq(key.getCpfOuCnpj()))
            .where(recebimentoLote.tipoOrigemDadoTransp.eq(8L))
            .where(
                recebimentoLote.dataRecebimento.betweenNormalized(
                    key.getDataRecebimento(), key.getDataRecebimento()));

    // A null lot number must match rows whose number is null, because comparing with eq against
    // null would not find them.
    if (null != key.getNumLote()) {
      query.where(recebimentoLote.numLoteOriginadora.eq(key.getNumLote()));
    } else {
      query.where(recebimentoLote.numLoteOriginadora.isNull());
    }

    // If several lots match, the highest id (the newest) wins; fetchFirst returns null when none
    // match, which leads to creation.
    query.orderBy(recebimentoLote.id.desc());

    return query.select(recebimentoLote.id).fetchFirst();
  }

  private Long createLote(
      final CacheKey key, final String nomeOuRazaoSocial, final Long idCredencialIntegracao) {

    // The origin type 8 passed here is the same value getLoteFromDb filters on, so a created lot
    // is found again after the cache evicts it.
    final var recebimentoLoteId =
        service.create(
            key.getCpfOuCnpj(), key.getNumLote(), nomeOuRazaoSocial, 8L);

    final var loteCredencialIntegracao = new LoteCredencialIntegracao();
    loteCredencialIntegracao.setLote(dao.getReference(RecebimentoLote.class, recebimentoLoteId));
    loteCredencialIntegracao.setCredencial(
        dao.getReference(CredencialIntegracao.class, idCredencialIntegracao));
    dao.persist(loteCredencialIntegracao);
    // Flushing writes the link row now, so a later getLoteFromDb query on the same persistence
    // context can find the lot through its credential join.
    dao.flush();

    return recebimentoLoteId;
  }

  @Data
  @AllArgsConstructor
  private static class CacheKey {
    private String cpfOuCnpj;
    private Long numLote;
    private Long idCredencialIntegracao;
    private LocalDate dataRecebimento;
  }
}
