namespace java br.gov.bradebex.esus.transport.common.generated.thrift

include "versao.thrift"

struct DadoInstalacaoThrift {
	1: optional string contraChave;
	2: required string uuidInstalacao;
	3: optional string cpfOuCnpj;
	4: optional string nomeOuRazaoSocial;
	5: optional string fone;
	6: optional string email;
	7: optional string versaoSistema;
	8: optional string nomeBancoDados;
}

struct DadoTransporteThrift {
	1: required string uuidDadoSerializado;
	2: required i64 tipoDadoSerializado;
	3: required string cnesDadoSerializado;
	4: optional string codIbge;
	5: optional string ineDadoSerializado;
	6: optional i64 numLote;
	7: required binary dadoSerializado;
	8: required DadoInstalacaoThrift remetente;
	9: required DadoInstalacaoThrift originadora;
	10: required versao.VersaoThrift versao;
	11: optional i32 revisao;
	12: optional bool cancelado;
}

/* The record types that the module transports, one struct each (TipoDadoTranspEnum). */
struct FichaCadastroIndividualThrift {
	1: required string uuid;
	2: optional string cnes;
	3: optional string ine;
	4: optional string codIbge;
}

struct FichaCadastroDomiciliarThrift {
	1: required string uuid;
	2: optional string cnes;
	3: optional string ine;
	4: optional string codIbge;
}

struct FichaAtividadeColetivaThrift {
	1: required string uuid;
	2: optional string cnes;
	3: optional string ine;
	4: optional string codIbge;
}

struct FichaVisitaDomiciliarThrift {
	1: required string uuid;
	2: optional string cnes;
	3: optional string ine;
	4: optional string codIbge;
}
