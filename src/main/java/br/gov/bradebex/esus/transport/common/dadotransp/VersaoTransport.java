/*
 * Three-part version; asString joins the parts with dots, so (3, 2, 1) gives "3.2.1".
 */
package br.gov.bradebex.esus.transport.common.dadotransp;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class VersaoTransport {
	private int major;
	private int minor;
	private int revision;

	public String asString() {
		return major + "." + minor + "." + revision;
	}
}
