/*
 * Writes one receiving-lot item per received record, linked to the lot by its id. Both methods
 * build the item the same way and then persist it. One sets a received-data situation; the other
 * stores the validation errors as text.
 */
package br.gov.bradebex.esus.transport.service.impl.transp.online;

import br.gov.bradebex.esus.transport.common.generated.thrift.DadoTransporteThrift;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.ufsc.bridge.pec.data.DAO;
import br.ufsc.bridge.pec.model.transmissao.RecebimentoLote;
import br.ufsc.bridge.pec.model.transmissao.RecebimentoLoteItem;
import br.ufsc.bridge.pec.model.transmissao.SituacaoDadoRecebido;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Records each record received in the receiving lot recebimentoLoteId, in the caller's
 * transaction (the caller's first argument is always null); the record may be null when its
 * content could not be read.
 */
@Component
@RequiredArgsConstructor
public class RecebimentoItemPersist {

	private final DAO dao;

	public void createRecebimentoItem(RecebimentoLote lote, DadoTransporteThrift dado, Long situacaoDadoRecebido,
			Long recebimentoLoteId) {
		RecebimentoLoteItem item = item(dado, recebimentoLoteId);
		// The situation is attached by its id, given in situacaoDadoRecebido.
		item.setSituacao(dao.getReference(SituacaoDadoRecebido.class, situacaoDadoRecebido));
		dao.persist(item);
	}

	public void createRecebimentoItemErros(RecebimentoLote lote, DadoTransporteThrift dado, Long recebimentoLoteId,
			TransportValidationException erros) {
		RecebimentoLoteItem item = item(dado, recebimentoLoteId);
		// Stores the error map's text form, e.g. {cnes=O CNES é obrigatório.} for a blank CNES.
		item.setErros(erros.getFieldErros().toString());
		dao.persist(item);
	}

	private RecebimentoLoteItem item(DadoTransporteThrift dado, Long recebimentoLoteId) {
		RecebimentoLoteItem item = new RecebimentoLoteItem();
		item.setLote(dao.getReference(RecebimentoLote.class, recebimentoLoteId));
		// A record that could not be read arrives as null, and its item is stored without a uuid.
		item.setUuid(dado != null ? dado.getUuidDadoSerializado() : null);
		return item;
	}
}
