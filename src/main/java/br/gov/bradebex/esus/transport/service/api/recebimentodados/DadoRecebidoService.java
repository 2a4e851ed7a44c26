/*
 * Storage contract for received records, their installations and competences, plus uuid lookups.
 * Every persist variant declares Exception, so callers must handle any failure.
 */
package br.gov.bradebex.esus.transport.service.api.recebimentodados;

import br.gov.bradebex.esus.transport.common.dadotransp.DadoInstalacaoTransport;
import br.gov.bradebex.esus.transport.common.dadotransp.DadoTransporteTransport;

import java.util.List;
import java.util.Set;

public interface DadoRecebidoService {

	/**
	 * The origin is a primitive long, so it can never be null.
	 */
	void persistDadoRecebidoNewTransaction(DadoTransporteTransport dadoTransport, long idTipoOrigemDadoTransp)
			throws Exception;

	void persistDadoRecebido(Long idDadoTransp, DadoTransporteTransport dadoTransport, long idTipoOrigemDadoTransp)
			throws Exception;

	void persistDadoRecebido(DadoTransporteTransport dadoTransport, long idTipoOrigemDadoTransp) throws Exception;

	Long persistInfoInstalacao(DadoInstalacaoTransport dadoInstalacaoTransport);

	Long saveCompentencia(int ano, int mes);

	boolean containsUuid(String uuid);

	/**
	 * Takes a Set, so the uuids to check are already distinct.
	 */
	List<String> getDuplicatesUuids(Set<String> uuids);

	void updateProcessosDadoTranspNovaRevisao(List<Long> dadoTranspIds);
}
