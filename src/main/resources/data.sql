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
