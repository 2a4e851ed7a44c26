/*
 * Loads a sender DadoInstalacaoThrift for a code and a retransmission flag, failing with the
 * checked T10Exception.
 */
package br.gov.bradebex.esus.transport.service.api.enviodados.transmitir;

import br.gov.bradebex.esus.transport.common.generated.thrift.DadoInstalacaoThrift;

import com.obdelix.seriet10.common.business.exceptions.T10Exception;

public interface EnvioDadosTransmitirJobService {

	DadoInstalacaoThrift loadRemetente(String ibge, Boolean retransmissao) throws T10Exception;
}
