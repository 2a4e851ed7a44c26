/*
 * Removes the processing-history rows of the given transport record uuids in one bulk delete,
 * without loading entities.
 */
package br.ufsc.bridge.pec.backend.integration;

import static br.gov.bradebex.esus.model.transport.processamento.q4.QProcessamentoHistorico.processamentoHistorico;

import br.ufsc.bridge.pec.data.DAO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProcessamentoHistoricoService {

	private final DAO dao;

	public void deleteByUuids(List<String> uuids) {
		dao.queryFactory().delete(processamentoHistorico)
				.where(processamentoHistorico.uuidDadoTransp.in(uuids))
				.execute();
	}
}
