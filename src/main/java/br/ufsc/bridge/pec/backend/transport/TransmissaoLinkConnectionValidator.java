/*
 * Checks a destination node before sending. It opens a Thrift HTTP client, asks the main service
 * to describe the destination, and maps the answer or the failure to a ValidationState. The checks
 * run in order and the first mismatch wins: training versus production, same installation, then
 * transport version support.
 */
package br.ufsc.bridge.pec.backend.transport;

import br.gov.bradebex.esus.AppConfig;
import br.gov.bradebex.esus.constants.EsusCommunConstants;
import br.gov.bradebex.esus.transport.common.generated.thrift.InstalacaoDestinoThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.MainServiceThrift;
import br.gov.bradebex.esus.transport.service.impl.httpwrapper.DefaultTHttpClient;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;

import java.net.SocketTimeoutException;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.thrift.TException;
import org.springframework.stereotype.Component;

/**
 * Asks a destination about itself and tells whether this installation may send to it.
 */
@Component
@RequiredArgsConstructor
public class TransmissaoLinkConnectionValidator {

	public enum ValidationState {
		VALIDO, TREINAMENTO_PARA_PRODUCAO, PRODUCAO_PARA_TREINAMENTO, DESTINO_PROPRIA_INSTALACAO, INCOMPATIVEL,
		TEMPO_ESGOTADO, SERVIDOR_INACESSIVEL
	}

	private final AppConfig appConfig;

	public ValidationState validateDestination(String hostname) {
		DefaultTHttpClient httpClient = new DefaultTHttpClient();
		try {
			httpClient.initThttpClient(hostname);
			InstalacaoDestinoThrift destino = new MainServiceThrift.Client(
					httpClient.getProtocol("eSUS.MainServiceThrift")).getInstalacaoDestino();
			if (destino.isTreinamento() != EsusCommunConstants.IS_APP_TREINAMENTO) {
				// Named from this side: a training installation pointing at production gives
				// TREINAMENTO_PARA_PRODUCAO.
				return EsusCommunConstants.IS_APP_TREINAMENTO ? ValidationState.TREINAMENTO_PARA_PRODUCAO
						: ValidationState.PRODUCAO_PARA_TREINAMENTO;
			}
			if (appConfig.getUUIDAplicacao().equals(destino.getUuidInstalacao())) {
				return ValidationState.DESTINO_PROPRIA_INSTALACAO;
			}
			// The destination must list the current transport version string among the ones it
			// accepts.
			if (!destino.getVersoesTransporte().contains(TransportVersionEnum.getCurrent().asString())) {
				return ValidationState.INCOMPATIVEL;
			}
			return ValidationState.VALIDO;
		} catch (TException e) {
			// A timeout anywhere in the cause chain means TEMPO_ESGOTADO; any other Thrift failure
			// means SERVIDOR_INACESSIVEL.
			return ExceptionUtils.indexOfThrowable(e, SocketTimeoutException.class) >= 0
					? ValidationState.TEMPO_ESGOTADO
					: ValidationState.SERVIDOR_INACESSIVEL;
		} finally {
			// Runs on every path, including when initThttpClient failed.
			httpClient.close();
		}
	}
}
