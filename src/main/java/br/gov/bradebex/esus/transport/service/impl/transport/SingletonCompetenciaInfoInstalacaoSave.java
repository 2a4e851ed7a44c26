/*
 * Turns the installation info and the current competência of received records into database ids. A
 * stored row is reused when one matches; otherwise a new one is stored through
 * DadoRecebidoService. Each resolved id is kept in an in-memory map, so later calls with the same
 * key skip the database. Both methods are synchronized, which serializes lookups and inserts and
 * keeps the plain HashMaps consistent.
 */
package br.gov.bradebex.esus.transport.service.impl.transport;

import static br.ufsc.bridge.pec.model.transmissao.q4.QDadoRecebidoCompetencia.dadoRecebidoCompetencia;
import static br.ufsc.bridge.pec.model.transmissao.q4.QDadoRecebidoInfoInstalacao.dadoRecebidoInfoInstalacao;

import br.gov.bradebex.esus.transport.common.dadotransp.DadoInstalacaoTransport;
import br.gov.bradebex.esus.transport.service.api.recebimentodados.DadoRecebidoService;
import br.ufsc.bridge.pec.data.DAO;

import com.lantanor.util.StringUtils;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.SimpleExpression;

import java.time.YearMonth;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Singleton;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * Resolves the ids of the installation infos and of the competência that received records point
 * to, storing them the first time, and keeps the ids it resolved.
 */
@Singleton
public class SingletonCompetenciaInfoInstalacaoSave {

	@Autowired
	@Lazy
	private DadoRecebidoService dadoRecebidoService;

	@Autowired
	private DAO dao;

	/**
	 * Keyed by the info together with the version string; entries are never removed while the bean
	 * lives.
	 */
	private final Map<List<Object>, Long> infosInstalacao = new HashMap<>();

	private final Map<YearMonth, Long> competencias = new HashMap<>();

	public synchronized Long resolveInfoInstalacao(DadoInstalacaoTransport info, String versao) {
		// computeIfAbsent runs the query and the insert only on a cache miss. If the lambda throws
		// or yields null, nothing is cached and the next call tries again.
		return infosInstalacao.computeIfAbsent(Arrays.asList(info, versao), k -> {
			Long id = dao.queryFactory()
					.select(dadoRecebidoInfoInstalacao.id)
					.from(dadoRecebidoInfoInstalacao)
					.where(eq(dadoRecebidoInfoInstalacao.uuidInstalacao, info.getUuidInstalacao()),
							eq(dadoRecebidoInfoInstalacao.contraChave, info.getContraChave()),
							eq(dadoRecebidoInfoInstalacao.cpfOuCnpj,
									StringUtils.removeNonNumericCharacters(info.getCpfOuCnpj())),
							eq(dadoRecebidoInfoInstalacao.email, info.getEmail()),
							eq(dadoRecebidoInfoInstalacao.fone, info.getFone()),
							eq(dadoRecebidoInfoInstalacao.versaoSistema, info.getVersaoSistema()),
							eq(dadoRecebidoInfoInstalacao.nomeBancoDados, info.getNomeBancoDados()))
					.fetchFirst();
			return id != null ? id : dadoRecebidoService.persistInfoInstalacao(info);
		});
	}

	public synchronized Long resolveDadoRecebidoCompetencia() {
		// Keyed by the current month: the first call in a new month looks up or creates that
		// month's row.
		return competencias.computeIfAbsent(YearMonth.now(), mes -> {
			Long id = dao.queryFactory()
					.select(dadoRecebidoCompetencia.id)
					.from(dadoRecebidoCompetencia)
					.where(dadoRecebidoCompetencia.ano.eq(mes.getYear()),
							dadoRecebidoCompetencia.mes.eq(mes.getMonthValue()))
					.fetchFirst();
			return id != null ? id : dadoRecebidoService.saveCompentencia(mes.getYear(), mes.getMonthValue());
		});
	}

	private static <T> Predicate eq(SimpleExpression<T> path, T value) {
		// A null value becomes IS NULL, since an SQL equality with null matches no row.
		return value == null ? path.isNull() : path.eq(value);
	}
}
