INSERT INTO TB_ACOMP_CIDADAOS_VINCULADOS (co_cidadao, no_cidadao, co_cidadao_responsavel, tp_grupo)
SELECT co_cidadao, no_cidadao, co_cidadao_responsavel, 'SEM_NF'
FROM TB_CIDADAO_TERRITORIO
WHERE co_cidadao_responsavel IS NULL
