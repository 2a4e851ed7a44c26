/*
 * Validates and decodes one migrated record. It checks the transport version, deserializes the
 * bytes into the Thrift struct of the record type, and copies the shared identifying fields into a
 * new transport of that type. Failures are split by cause: an unsupported version, a reflection
 * failure creating the struct, and unreadable content or a blank CNES as validation errors.
 */
package br.gov.bradebex.esus.util.transport;

import br.gov.bradebex.esus.transport.SyncTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.ficha.FichaAtividadeColetivaTransport;
import br.gov.bradebex.esus.transport.ficha.FichaCadastroDomiciliarTransport;
import br.gov.bradebex.esus.transport.ficha.FichaCadastroIndividualTransport;
import br.gov.bradebex.esus.transport.ficha.FichaTransport;
import br.gov.bradebex.esus.transport.ficha.FichaVisitaDomiciliarTransport;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;

import com.lantanor.util.StringUtils;

import java.util.Map;
import java.util.function.Supplier;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.springframework.stereotype.Component;

/**
 * Reads a record's serialized content as the Thrift struct of its type and gives its transport.
 */
@Component
public class TransportProcessorImpl {

	/**
	 * Supplies a new, empty transport per record type; Map.of gives an immutable map.
	 */
	private static final Map<TipoDadoTranspEnum, Supplier<FichaTransport>> TRANSPORTS = Map.of(
			TipoDadoTranspEnum.FICHA_CADASTRO_INDIVIDUAL, FichaCadastroIndividualTransport::new,
			TipoDadoTranspEnum.FICHA_CADASTRO_DOMICILIAR, FichaCadastroDomiciliarTransport::new,
			TipoDadoTranspEnum.FICHA_ATIVIDADE_COLETIVA, FichaAtividadeColetivaTransport::new,
			TipoDadoTranspEnum.FICHA_VISITA_DOMICILIAR, FichaVisitaDomiciliarTransport::new);

	/**
	 * Content that does not read as a valid struct (its required uuid included) and a blank CNES
	 * fail validation.
	 */
	@SuppressWarnings("rawtypes")
	public SyncTransport processTransportMigrated(TransportProcessorRequestDto request)
			throws Thrift2DtoConversionException, TransportValidationException, TransportVersionNotSupportedException {
		// Checked first, so an unsupported version fails before any bytes are read.
		if (TransportVersionEnum.buildFromString(request.getVersion()) == null) {
			throw new TransportVersionNotSupportedException("Versão " + request.getVersion()
					+ " não suportada; a versão atual é " + TransportVersionEnum.getCurrent().asString() + ".");
		}

		TipoDadoTranspEnum tipo = TipoDadoTranspEnum.getById(request.getTipoDadoTransp());
		TBase thrift;
		try {
			// The generated struct class needs a public no-argument constructor; a missing or
			// failing one becomes a conversion error.
			thrift = tipo.getThriftClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new Thrift2DtoConversionException(e);
		}
		try {
			new TDeserializer().deserialize(thrift, request.getDadoSerializado());
		} catch (TException e) {
			// Reported under the field key dadoSerializado, with Thrift's message appended.
			throw new TransportValidationException(Map.of("dadoSerializado", "Conteúdo inválido: " + e.getMessage()));
		}

		// The record structs number their fields alike: 1 uuid, 2 cnes, 3 ine, 4 codIbge.
		FichaTransport transport = TRANSPORTS.get(tipo).get();
		transport.setUuid(field(thrift, 1));
		transport.setCnes(field(thrift, 2));
		transport.setIne(field(thrift, 3));
		transport.setCodIbge(field(thrift, 4));
		// Catches a CNES that is null, empty or whitespace, e.g. when field 2 is unset.
		if (StringUtils.isBlank(transport.getCnes())) {
			throw new TransportValidationException(Map.of("cnes", "O CNES é obrigatório."));
		}
		return transport;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String field(TBase thrift, int id) {
		// Looks the field up by its Thrift id and casts it to String, so an unset field gives
		// null.
		return (String) thrift.getFieldValue(thrift.fieldForId(id));
	}
}
