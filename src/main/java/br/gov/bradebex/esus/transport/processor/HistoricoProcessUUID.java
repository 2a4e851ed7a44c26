/*
 * Subclasses only add a qualifier and inherit process as is. The steps run in a fixed order. First
 * the record is looked up. Then the header is written, followed by the relation row that needs the
 * header's generated id. Last come the history row, the Cds row and the report, which need the
 * looked-up record.
 */
package br.gov.bradebex.esus.transport.processor;

import static br.ufsc.bridge.pec.model.transmissao.q4.QDadoTransp.dadoTransp;

import br.gov.bradebex.esus.model.res.HistoricoCabecalho;
import br.gov.bradebex.esus.model.transport.processamento.ProcessamentoHistorico;
import br.gov.bradebex.esus.model.transport.processamento.ProcessamentoHistoricoCds;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.transmissao.DadoTransp;
import br.ufsc.bridge.pec.model.transmissao.RelatorioProcessamento;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Records the processing of a received record, in the caller's transaction: its history header
 * (with a relation row), its processing rows and its processing report. The processors differ
 * only in their qualifier.
 */
public abstract class HistoricoProcessUUID implements DadoTransportProcessUUID {

	@Autowired
	private DAO dao;

	@Override
	public void process(String uuidDadoSerializado) {
		// fetchOne returns null when no row has this uuid and throws when several rows do. A null
		// dado fails only at dado.getId(), after three rows were already written in the
		// transaction.
		DadoTransp dado = dao.queryFactory().selectFrom(dadoTransp)
				.where(dadoTransp.uuidDadoSerializado.eq(uuidDadoSerializado)).fetchOne();

		HistoricoCabecalho cabecalho = new HistoricoCabecalho();
		cabecalho.setCoUnicoRegistro(uuidDadoSerializado);
		dao.persist(cabecalho);
		// Positional ?1 binds the header id, which exists only once the header is persisted.
		dao.createNativeQuery("INSERT INTO rl_historico_cabecalho (co_ficha_origem_concatenacao) VALUES (?1)")
				.setParameter(1, cabecalho.getId()).executeUpdate();

		ProcessamentoHistorico historico = new ProcessamentoHistorico();
		historico.setUuidDadoTransp(uuidDadoSerializado);
		dao.persist(historico);

		ProcessamentoHistoricoCds historicoCds = new ProcessamentoHistoricoCds();
		historicoCds.setDadoTransp(dado);
		dao.persist(historicoCds);

		RelatorioProcessamento relatorio = new RelatorioProcessamento();
		relatorio.setCoDadoTransp(dado.getId());
		relatorio.setStReprocessar(0);
		dao.persist(relatorio);
	}
}
