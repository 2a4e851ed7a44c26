/*
 * Serializes a Thrift struct with the binary protocol, the encoding TDeserializer reads by
 * default, using a new serializer per call.
 */
package br.gov.braretro.common.utils;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

public final class ThriftSerialize {

	private ThriftSerialize() {
	}

	@SuppressWarnings("rawtypes")
	public static byte[] serializeBinaryProtocol(TBase thrift) throws TException {
		return new TSerializer(new TBinaryProtocol.Factory()).serialize(thrift);
	}
}
