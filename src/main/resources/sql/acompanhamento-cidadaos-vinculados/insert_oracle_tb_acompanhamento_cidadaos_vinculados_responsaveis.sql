INSERT INTO TB_ACOMP_CIDADAOS_VINCULADOS (co_cidadao, no_cidadao, co_cidadao_responsavel, tp_grupo)
SELECT co_cidadao, no_cidadao, co_cidadao_responsavel, 'RESPONSAVEL'
FROM MV_CIDADAO_UNICO_TERRITORIO
WHERE co_cidadao_responsavel = co_cidadao
