namespace java br.gov.bradebex.esus.transport.common.api.configuracaodestino

struct VersaoThrift {
	1: required i32 major;
	2: required i32 minor;
	3: required i32 revision;
}
