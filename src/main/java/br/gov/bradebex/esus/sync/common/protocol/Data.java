/*
 * Lombok's @Data is fully qualified because this class is also named Data; equals compares content
 * bytes, not array references.
 */
package br.gov.bradebex.esus.sync.common.protocol;

import br.gov.bradebex.esus.sync.common.api.Version;

/**
 * One record sent in a sync session: its type, the transport version and its serialized content.
 */
@lombok.Data
public class Data {
	private DataType type;
	private Version dataVersion;
	private byte[] content;
}
