/*
 * @Data equality covers id, name and hostname, so an edited hostname makes a new key.
 */
package br.gov.bradebex.esus.transport.common.api.nos;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A destination node; equal nodes are the same map key.
 */
@Data
@AllArgsConstructor
public class NodoDto {
	private Long id;
	private String name;
	private String hostname;
}
