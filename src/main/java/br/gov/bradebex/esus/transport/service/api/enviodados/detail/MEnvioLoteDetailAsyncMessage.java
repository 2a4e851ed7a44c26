/*
 * Querydsl bean metamodel whose paths refer to EnvioLoteDetailAsyncMessage properties by name, so
 * each string must match a property exactly. countEnvio has no path here.
 */
package br.gov.bradebex.esus.transport.service.api.enviodados.detail;

import com.querydsl.core.types.dsl.BeanPath;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * Metamodel of {@link EnvioLoteDetailAsyncMessage}: its paths name the bean's properties.
 */
public class MEnvioLoteDetailAsyncMessage extends BeanPath<EnvioLoteDetailAsyncMessage> {

	public static final MEnvioLoteDetailAsyncMessage meta = new MEnvioLoteDetailAsyncMessage();

	public final NumberPath<Long> idLote = createNumber("idLote", Long.class);
	public final NumberPath<Long> idNodo = createNumber("idNodo", Long.class);
	public final BooleanPath finished = createBoolean("finished");
	public final StringPath situacaoDesc = createString("situacaoDesc");

	/**
	 * Private: meta is the only instance, with the root variable envioLoteDetailAsyncMessage.
	 */
	private MEnvioLoteDetailAsyncMessage() {
		super(EnvioLoteDetailAsyncMessage.class, "envioLoteDetailAsyncMessage");
	}
}
