namespace java br.gov.bradebex.esus.sync.common.protocol.thrift.v20

exception SyncThriftException {
	1: string message;
	2: bool fatal;
}

struct UnexpectedErrorThrift {
	1: string message;
}

struct ValidationThrift {
	1: optional string message;
	2: optional map<string, string> details;
}
