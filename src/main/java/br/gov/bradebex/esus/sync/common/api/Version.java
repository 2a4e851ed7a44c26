/*
 * Three-part version number; @Data makes versions with equal parts equal.
 */
package br.gov.bradebex.esus.sync.common.api;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Version {
	private int major;
	private int minor;
	private int revision;
}
