/*
 * Builds the sender description that this installation attaches to what it transmits. It fills it
 * from the application settings, the system version constant and the database type. The
 * responsible person's CPF/CNPJ and name must be set first; without them the method throws before
 * anything is built.
 */
package br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir;

import br.gov.bradebex.esus.AppConfig;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoInstalacaoThrift;
import br.gov.bradebex.esus.transport.service.api.enviodados.transmitir.EnvioDadosTransmitirJobService;
import br.gov.bradebex.esus.user.services.ErpConstants;
import br.ufsc.bridge.pec.data.database.model.DatabaseInfo;

import com.lantanor.util.StringUtils;
import com.obdelix.seriet10.common.business.exceptions.T10Exception;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * This installation as the sender of what it transmits, from its settings.
 */
@Service
@RequiredArgsConstructor
public class EnvioDadosTransmitirJobServiceImpl implements EnvioDadosTransmitirJobService {

	private final AppConfig appConfig;

	private final DatabaseInfo databaseInfo;

	@Override
	public DadoInstalacaoThrift loadRemetente(String ibge, Boolean retransmissao) throws T10Exception {
		// Only the document and the name are required; email and phone are copied even when blank
		// or null.
		if (StringUtils.isBlank(appConfig.getResponsavelCpfOuCnpj())
				|| StringUtils.isBlank(appConfig.getResponsavelNome())) {
			throw new T10Exception("Informe o CPF/CNPJ e o nome do responsável pela instalação.");
		}
		DadoInstalacaoThrift remetente = new DadoInstalacaoThrift();
		remetente.setUuidInstalacao(appConfig.getUUIDAplicacao());
		remetente.setVersaoSistema(ErpConstants.SYSTEM_VERSION);
		// The constant name of the database type enum, not a display text.
		remetente.setNomeBancoDados(databaseInfo.getDatabaseType().name());
		remetente.setCpfOuCnpj(appConfig.getResponsavelCpfOuCnpj());
		remetente.setNomeOuRazaoSocial(appConfig.getResponsavelNome());
		remetente.setEmail(appConfig.getResponsavelEmail());
		remetente.setFone(appConfig.getResponsavelFone());
		return remetente;
	}
}
