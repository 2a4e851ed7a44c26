/*
 * Accumulates the per-item outcomes of one send; the collections are unsynchronized.
 */
package br.gov.bradebex.esus.transport.common.api.enviodados;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Outcome of sending a page of item-nodes: ids sent, sent but answered with an error, and not
 * sent, the latter two with their messages.
 */
@Getter
public class EnvioDadosReportDto {

	private final List<Long> sends = new ArrayList<>();
	private final Map<Long, String> sendsWithReturnError = new HashMap<>();
	private final Map<Long, String> notSends = new HashMap<>();

	/**
	 * Only successful sends count; ids in the two error maps do not.
	 */
	public boolean hasSends() {
		return !sends.isEmpty();
	}

	public void addSend(Long idItemNodo) {
		sends.add(idItemNodo);
	}

	/**
	 * Keyed by id, so a later message for the same id replaces the earlier one; addSend instead
	 * keeps repeated ids.
	 */
	public void addSendWithReturnError(Long idItemNodo, String message) {
		sendsWithReturnError.put(idItemNodo, message);
	}

	public void addNotSend(Long idItemNodo, String message) {
		notSends.put(idItemNodo, message);
	}
}
