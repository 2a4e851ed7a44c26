/*
 * Entity tracking one lot item's delivery to one destination node: whether it was sent, and the
 * message and time of the last attempt.
 */
package br.ufsc.bridge.pec.model.transmissao;

import java.time.Instant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class LoteTransporteItemNodo {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private LoteTransporteItem loteTransporteItem;

	@ManyToOne
	private Node nodoDestino;

	/**
	 * Starts false; a report sets it true on success or on a returned error, and a new revision of
	 * the record sets it false again.
	 */
	private Boolean enviado;

	@Column(columnDefinition = "text")
	private String msgUltimaTentativa;

	private Instant dtUltimaTentativa;
}
