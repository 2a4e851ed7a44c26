/*
 * JPA entity of tb_historico_cabecalho; the id comes from the table's identity column on insert,
 * so it is null until persisted.
 */
package br.gov.bradebex.esus.model.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * History header of a processed record, kept under the record's uuid.
 */
@Entity
@Table(name = "tb_historico_cabecalho")
@Getter
@Setter
public class HistoricoCabecalho {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "co_seq_historico_cabecalho")
	private Long id;

	/**
	 * HistoricoProcessUUID writes the uuid of the processed record here.
	 */
	@Column(name = "co_unico_registro")
	private String coUnicoRegistro;
}
