/*
 * Copies major, minor and revision into a new VersaoTransport; a null argument throws
 * NullPointerException.
 */
package br.gov.bradebex.esus.transport.common.generated.converter;

import br.gov.bradebex.esus.transport.common.api.configuracaodestino.VersaoThrift;
import br.gov.bradebex.esus.transport.common.dadotransp.VersaoTransport;

public class VersaoThrift2Transport {

	public VersaoTransport convert(VersaoThrift versao) {
		return new VersaoTransport(versao.getMajor(), versao.getMinor(), versao.getRevision());
	}
}
