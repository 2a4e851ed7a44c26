namespace java br.gov.bradebex.esus.transport.common.generated.thrift.availability

struct AvailabilityRequestThrift {
	1: optional string systemVersion;
	2: optional string uuidApplication;
	3: optional string dadoTranspVersion;
	4: optional i64 totalFichas;
}

/* waitingTime: milliseconds until the destination takes the records; zero or less means now. */
struct AvailabilityResponseThrift {
	1: i64 waitingTime;
}
