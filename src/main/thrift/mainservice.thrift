namespace java br.gov.bradebex.esus.transport.common.generated.thrift

include "dadotransporte.thrift"
include "availability.thrift"

/* One item per record sent, by its uuid; error is set when the destination refused it. */
struct TransmitBatchItemThrift {
	1: string uuid;
	2: optional string error;
}

struct TransmitBatchResponseThrift {
	1: list<TransmitBatchItemThrift> items;
}

/* What an installation tells about itself before it is sent records. */
struct InstalacaoDestinoThrift {
	1: string uuidInstalacao;
	2: bool treinamento;
	3: list<string> versoesTransporte;
}

service MainServiceThrift {
	availability.AvailabilityResponseThrift checkAvailability(1: availability.AvailabilityRequestThrift request);
	TransmitBatchResponseThrift transmitBatch(1: list<dadotransporte.DadoTransporteThrift> dados);
	InstalacaoDestinoThrift getInstalacaoDestino();
}
