/*
 * Maps numeric record-type ids to the generated Thrift class and its uuid field, so a generic
 * TBase can be asked for its uuid without knowing its concrete type. The ids are not contiguous
 * (2, 3, 6, 8).
 */
package br.gov.bradebex.esus.transport.model.res.enums;

import br.gov.bradebex.esus.transport.common.generated.thrift.FichaAtividadeColetivaThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.FichaCadastroDomiciliarThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.FichaCadastroIndividualThrift;
import br.gov.bradebex.esus.transport.common.generated.thrift.FichaVisitaDomiciliarThrift;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;

/**
 * Record types carried in a DadoTransp (ids of TipoDadoTransporte) with their Thrift struct and
 * the struct's uuid field.
 */
@Getter
@AllArgsConstructor
public enum TipoDadoTranspEnum {
	FICHA_CADASTRO_INDIVIDUAL(2L, FichaCadastroIndividualThrift.class, FichaCadastroIndividualThrift._Fields.UUID),
	FICHA_CADASTRO_DOMICILIAR(3L, FichaCadastroDomiciliarThrift.class, FichaCadastroDomiciliarThrift._Fields.UUID),
	FICHA_ATIVIDADE_COLETIVA(6L, FichaAtividadeColetivaThrift.class, FichaAtividadeColetivaThrift._Fields.UUID),
	FICHA_VISITA_DOMICILIAR(8L, FichaVisitaDomiciliarThrift.class, FichaVisitaDomiciliarThrift._Fields.UUID);

	private final Long id;
	@SuppressWarnings("rawtypes")
	private final Class<? extends TBase> thriftClass;
	private final TFieldIdEnum uuidField;

	/**
	 * Linear search with equals; an unknown or null id returns null.
	 */
	public static TipoDadoTranspEnum getById(Long id) {
		return Arrays.stream(values()).filter(t -> t.id.equals(id)).findFirst().orElse(null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String getUuidFicha(TBase thrift, Long idTipoDado) {
		// For idTipoDado 8 it reads FichaVisitaDomiciliarThrift's UUID field. An unknown id throws
		// NullPointerException, and a struct of another type or a non-String value throws
		// ClassCastException.
		return (String) thrift.getFieldValue(getById(idTipoDado).getUuidField());
	}
}
