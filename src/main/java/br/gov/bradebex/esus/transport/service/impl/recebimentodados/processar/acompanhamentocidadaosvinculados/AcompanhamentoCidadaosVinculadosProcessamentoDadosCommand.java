/*
 * Rebuilds the table of citizens linked to a territory from scratch. It empties the table,
 * refreshes an Oracle materialized view when the database is Oracle, and then runs three SQL
 * insert scripts. The scripts are read from the classpath in the dialect that matches the
 * configured database. All of this runs in one transaction started by execute.
 */
package br.gov.bradebex.esus.transport.service.impl.recebimentodados.processar.acompanhamentocidadaosvinculados;

import br.gov.bradebex.esus.transport.service.impl.recebimentodados.processar.RefreshMaterializedViewService;
import br.ufsc.bridge.pec.backend.integration.enums.DatabaseType;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.data.database.model.DatabaseInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
public class AcompanhamentoCidadaosVinculadosProcessamentoDadosCommand {

  private static final Logger log =
    LoggerFactory.getLogger(AcompanhamentoCidadaosVinculadosProcessamentoDadosCommand.class);

  private final DAO dao;
  private final DatabaseInfo databaseInfo;

  private final RefreshMaterializedViewService refreshMaterializedViewService;

  /**
   * The paths start with a slash, so getResourceAsStream resolves them from the classpath root
   * rather than relative to this class's package.
   */
  private final String SQL_RESOURCE_PATH = "/sql/acompanhamento-cidadaos-vinculados/";

  private final String POSTGRES_SEM_NF_INSERT_SQL_PATH =
    SQL_RESOURCE_PATH + "insert_postgres_tb_acompanhamento_cidadaos_vinculados_sem_nf.sql";

  private final String POSTGRES_RESPONSAVEIS_INSERT_SQL_PATH =
    SQL_RESOURCE_PATH + "insert_postgres_tb_acompanhamento_cidadaos_vinculados_responsaveis.sql";

  private final String POSTGRES_DEPENDENTES_INSERT_SQL_PATH =
    SQL_RESOURCE_PATH + "insert_postgres_tb_acompanhamento_cidadaos_vinculados_dependentes.sql";

  /**
   * The scripts run in list order: citizens without the first marker, then the responsible
   * persons, then the dependents.
   */
  private final List<String> POSTGRES_SQL_PATHS =
    Arrays.asList(
      POSTGRES_SEM_NF_INSERT_SQL_PATH,
      POSTGRES_RESPONSAVEIS_INSERT_SQL_PATH,
      POSTGRES_DEPENDENTES_INSERT_SQL_PATH);

  private final String ORACLE_MATERIALIZED_VIEW_NAME = "MV_CIDADAO_UNICO_TERRITORIO";

  private final String ORACLE_SEM_NF_INSERT_SQL_PATH =
    SQL_RESOURCE_PATH + "insert_oracle_tb_acompanhamento_cidadaos_vinculados_sem_nf.sql";

  private final String ORACLE_RESPONSAVEIS_INSERT_SQL_PATH =
    SQL_RESOURCE_PATH + "insert_oracle_tb_acompanhamento_cidadaos_vinculados_responsaveis.sql";

  private final String ORACLE_DEPENDENTES_INSERT_SQL_PATH =
    SQL_RESOURCE_PATH + "insert_oracle_tb_acompanhamento_cidadaos_vinculados_dependentes.sql";

  private final List<String> ORACLE_SQL_PATHS =
    Arrays.asList(
      ORACLE_SEM_NF_INSERT_SQL_PATH,
      ORACLE_RESPONSAVEIS_INSERT_SQL_PATH,
      ORACLE_DEPENDENTES_INSERT_SQL_PATH);

  @Transactional
  public void execute() {
    // Truncating first means each run replaces the table's contents instead of adding to the
    // previous run's rows.
    dao.createNativeQuery("TRUNCATE TABLE TB_ACOMP_CIDADAOS_VINCULADOS")
      .executeUpdate();

    if (databaseInfo.getDatabaseType().equals(DatabaseType.ORACLE)) {
      // The refresh goes through the injected bean, so its own @Transactional applies; with
      // default propagation it joins this transaction, and it runs before any insert script.
      refreshMaterializedViewService.execute(ORACLE_MATERIALIZED_VIEW_NAME, false);
    }

    try {
      executeByDatabaseType(ORACLE_SQL_PATHS, POSTGRES_SQL_PATHS);
    } catch (final Exception exception) {
      log.error("Erro ao carregar script de processamento", exception);
      // Checked exceptions from reading the resources are logged and rethrown unchecked so the
      // transaction rolls back.
      throw new RuntimeException(exception);
    }
  }

  private void executeByDatabaseType(
      final List<String> oracleSqlPaths, final List<String> postgresSqlPaths) throws Exception {

    // The database type picks one list; on Postgres, for example, the three Postgres scripts run
    // and the Oracle list is ignored.
    List<String> insertSqlPaths = postgresSqlPaths;
    if (databaseInfo.getDatabaseType().equals(DatabaseType.ORACLE)) {
      insertSqlPaths = oracleSqlPaths;
    }

    for (final String insertSqlPath : insertSqlPaths) {
      try (final InputStream inputStream = getClass().getResourceAsStream(insertSqlPath)) {
        // A script missing from the classpath is skipped without error, and the remaining scripts
        // still run.
        if (inputStream != null) {
          final String insertSql = IOUtils.toString(inputStream, StandardCharsets.UTF_8);

          // Each file's whole text is sent as one native statement, and the affected row count is
          // logged only at trace level.
          final int updatedRows = dao.createNativeQuery(insertSql)
            .executeUpdate();
          log.trace(insertSqlPath + " updated rows: " + updatedRows);
        }
      }
    }
  }
}
