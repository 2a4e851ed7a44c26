/*
 * Querydsl SQL table path for rl_historico_cabecalho, used to build SQL on that table without a
 * JPA entity. The static instance is the usual query root, and the constructor's variable names
 * the alias.
 */
package br.gov.bradebex.esus.persistence.querydslsql.meta;

import static com.querydsl.core.types.PathMetadataFactory.forVariable;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

/**
 * Querydsl SQL metadata of rl_historico_cabecalho, the rows that relate a history header to
 * another (data.sql).
 */
public class QRlHistoricoCabecalho extends RelationalPathBase<QRlHistoricoCabecalho> {

	private static final long serialVersionUID = 1L;

	public static final QRlHistoricoCabecalho rlHistoricoCabecalho = new QRlHistoricoCabecalho("rl_historico_cabecalho");

	public final NumberPath<Long> coFichaOrigemConcatenacao = createNumber("coFichaOrigemConcatenacao", Long.class);

	public QRlHistoricoCabecalho(String variable) {
		super(QRlHistoricoCabecalho.class, forVariable(variable), null, "rl_historico_cabecalho");
		// Binds the Java path to the differently named SQL column, read as BIGINT into Long.
		addMetadata(coFichaOrigemConcatenacao, ColumnMetadata.named("co_ficha_origem_concatenacao").ofType(Types.BIGINT));
	}
}
