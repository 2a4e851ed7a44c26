/*
 * Parameter of the unsent-items query: a fixed node id and a replaceable page.
 */
package br.gov.bradebex.esus.transport.common.api.enviodados;

import br.gov.bradebex.esus.util.MinMaxPagination.FromTo;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Selects the unsent items of a node inside a page of item-node ids.
 */
@Getter
@RequiredArgsConstructor
public class EnvioDadoTransporteSeletor {
	private final Long idNodo;
	private FromTo page;

	/**
	 * Returns this, so one selector can be re-paged inline.
	 */
	public EnvioDadoTransporteSeletor setPage(FromTo page) {
		this.page = page;
		return this;
	}
}
