/*
 * Refreshes a materialized view by name inside a transaction, using a Postgres REFRESH statement
 * when the flag is set and otherwise an Oracle DBMS_MVIEW.REFRESH block.
 */
package br.gov.bradebex.esus.transport.service.impl.recebimentodados.processar;

import br.ufsc.bridge.pec.data.DAO;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RefreshMaterializedViewService {

  private final DAO dao;

  @Transactional
  public void execute(final String materializedViewName, boolean isDBPostgres) {
    if (isDBPostgres) {
      dao.createNativeQuery("REFRESH MATERIALIZED VIEW " + materializedViewName + ";")
        .executeUpdate();
    } else {
      dao.createNativeQuery("BEGIN DBMS_MVIEW.REFRESH('" + materializedViewName + "'); END;")
        .executeUpdate();
    }
  }

  public RefreshMaterializedViewService(final DAO dao) {
    this.dao = dao;
  }
}
