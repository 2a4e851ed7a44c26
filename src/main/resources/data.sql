-- Tables used only by native SQL (Hibernate creates the entity tables before this runs)

-- Citizens in the territory; co_cidadao_responsavel is the head of the citizen's family (the head
-- points at itself), null for a citizen outside any family
CREATE TABLE IF NOT EXISTS TB_CIDADAO_TERRITORIO (
  co_cidadao bigint PRIMARY KEY,
  no_cidadao varchar(255) NOT NULL,
  co_cidadao_responsavel bigint
);

-- Rebuilt by AcompanhamentoCidadaosVinculadosProcessamentoDadosCommand; tp_grupo is SEM_NF,
-- RESPONSAVEL or DEPENDENTE
CREATE TABLE IF NOT EXISTS TB_ACOMP_CIDADAOS_VINCULADOS (
  co_cidadao bigint PRIMARY KEY,
  no_cidadao varchar(255) NOT NULL,
  co_cidadao_responsavel bigint,
  tp_grupo varchar(20) NOT NULL
);

-- Rows that relate a history header to another (QRlHistoricoCabecalho)
CREATE TABLE IF NOT EXISTS rl_historico_cabecalho (
  co_ficha_origem_concatenacao bigint NOT NULL REFERENCES tb_historico_cabecalho (co_seq_historico_cabecalho)
);

-- Lookup rows
INSERT INTO situacao_dado_recebido (id) VALUES (1), (2), (7) ON CONFLICT DO NOTHING;
INSERT INTO tipo_dado_transporte (id) VALUES (2), (3), (6), (8) ON CONFLICT DO NOTHING;
INSERT INTO tipo_origem_dado_transporte (id) VALUES (1), (4), (8) ON CONFLICT DO NOTHING;
INSERT INTO situacao_lote_transporte_nodo (id, descricao) VALUES
  (1, 'Não enviado'), (2, 'Enviando'), (3, 'Parcialmente enviado'), (4, 'Totalmente enviado')
  ON CONFLICT DO NOTHING;
