/*
 * Turns a received Thrift transport record into its transport form by copying every field,
 * including the sender and originating installations. The version is converted with the generated
 * converter. Nothing is checked here; the method only copies.
 */
package br.gov.bradebex.esus.transport.service.impl.transp;

import br.gov.bradebex.esus.transport.common.api.transp.DadoTransporteProcessor;
import br.gov.bradebex.esus.transport.common.dadotransp.DadoInstalacaoTransport;
import br.gov.bradebex.esus.transport.common.dadotransp.DadoTransporteTransport;
import br.gov.bradebex.esus.transport.common.generated.converter.VersaoThrift2Transport;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoInstalacaoThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.DadoTransporteThrift;

import org.springframework.stereotype.Component;

@Component
public class DadoTransporteProcessorImpl implements DadoTransporteProcessor {

	@Override
	public DadoTransporteTransport validateTransport(DadoTransporteThrift thrift) {
		DadoTransporteTransport transport = new DadoTransporteTransport();
		transport.setUuidDadoSerializado(thrift.getUuidDadoSerializado());
		transport.setTipoDadoSerializado(thrift.getTipoDadoSerializado());
		transport.setCnesDadoSerializado(thrift.getCnesDadoSerializado());
		transport.setCodIbge(thrift.getCodIbge());
		transport.setIneDadoSerializado(thrift.getIneDadoSerializado());
		// Optional numeric and boolean fields are tested with isSet, so an absent value becomes
		// null instead of the Thrift default of 0 or false; revisao and cancelado follow the same
		// rule.
		transport.setNumLote(thrift.isSetNumLote() ? thrift.getNumLote() : null);
		transport.setDadoSerializado(thrift.getDadoSerializado());
		// convert reads its argument without a null check, so the struct must carry both remetente
		// and originadora.
		transport.setRemetente(convert(thrift.getRemetente()));
		transport.setOriginadora(convert(thrift.getOriginadora()));
		transport.setVersao(new VersaoThrift2Transport().convert(thrift.getVersao()));
		transport.setRevisao(thrift.isSetRevisao() ? thrift.getRevisao() : null);
		transport.setCancelado(thrift.isSetCancelado() ? thrift.isCancelado() : null);
		return transport;
	}

	/**
	 * Copies each installation field one to one, contraChave included; no field is normalized.
	 */
	private DadoInstalacaoTransport convert(DadoInstalacaoThrift thrift) {
		DadoInstalacaoTransport transport = new DadoInstalacaoTransport();
		transport.setContraChave(thrift.getContraChave());
		transport.setUuidInstalacao(thrift.getUuidInstalacao());
		transport.setCpfOuCnpj(thrift.getCpfOuCnpj());
		transport.setNomeOuRazaoSocial(thrift.getNomeOuRazaoSocial());
		transport.setFone(thrift.getFone());
		transport.setEmail(thrift.getEmail());
		transport.setVersaoSistema(thrift.getVersaoSistema());
		transport.setNomeBancoDados(thrift.getNomeBancoDados());
		return transport;
	}
}
