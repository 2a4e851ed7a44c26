/*
 * Describes one transmissible record kind: which loader reads it, its transport type id, and how
 * sent records are marked.
 */
package br.gov.bradebex.esus.transport.transmissible;

import br.gov.bradebex.esus.transport.transmissible.loader.TransmissibleLoaderEnum;

import java.util.List;

/**
 * One kind of locally created record that is transmitted.
 */
public interface TransmissibleService {

	TransmissibleLoaderEnum getLoaderEnum();

	Long getTipoDado();

	void updateEnviado(List<Long> ids);
}
