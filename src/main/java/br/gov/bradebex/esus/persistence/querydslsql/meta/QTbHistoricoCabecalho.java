/*
 * Querydsl SQL table path for tb_historico_cabecalho, the same table HistoricoCabecalho maps
 * through JPA, so the column names here must stay in step with that entity's @Column names. A
 * second instance built with another variable gives a second alias, for example in a self-join.
 */
package br.gov.bradebex.esus.persistence.querydslsql.meta;

import static com.querydsl.core.types.PathMetadataFactory.forVariable;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

/**
 * Querydsl SQL metadata of tb_historico_cabecalho (the table of HistoricoCabecalho).
 */
public class QTbHistoricoCabecalho extends RelationalPathBase<QTbHistoricoCabecalho> {

	private static final long serialVersionUID = 1L;

	public static final QTbHistoricoCabecalho tbHistoricoCabecalho = new QTbHistoricoCabecalho("tb_historico_cabecalho");

	public final NumberPath<Long> coSeqHistoricoCabecalho = createNumber("coSeqHistoricoCabecalho", Long.class);

	public final StringPath coUnicoRegistro = createString("coUnicoRegistro");

	public QTbHistoricoCabecalho(String variable) {
		super(QTbHistoricoCabecalho.class, forVariable(variable), null, "tb_historico_cabecalho");
		// Each addMetadata maps one property path to its SQL column name and JDBC type.
		addMetadata(coSeqHistoricoCabecalho, ColumnMetadata.named("co_seq_historico_cabecalho").ofType(Types.BIGINT));
		addMetadata(coUnicoRegistro, ColumnMetadata.named("co_unico_registro").ofType(Types.VARCHAR));
	}
}
