/*
 * ConfiguracoesNosServiceImpl implements it by setting the node's ativo flag to false.
 */
package br.gov.bradebex.esus.transport.service.api.configuracaonos;

public interface ConfiguracoesNosService {

	void disableNodo(Long idNodo);
}
