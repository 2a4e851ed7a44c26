/*
 * Mutable schedule entry for one node. Only nodo is set by the constructor; expiration and
 * schedule stay null until set.
 */
package br.gov.bradebex.esus.transport.common.api.enviodados;

import br.gov.bradebex.esus.transport.common.api.nos.NodoDto;

import java.util.Date;
import java.util.concurrent.ScheduledFuture;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * The next send to a node: when it runs and its scheduled task.
 */
@Getter
@Setter
@RequiredArgsConstructor
public class EnvioDadoTransporteTimerDTO {
	private final NodoDto nodo;
	private Date expiration;
	private ScheduledFuture<?> schedule;
}
