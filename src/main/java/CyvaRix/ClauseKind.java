package CyvaRix;

/** What a rewrite rule does; the rule runner applies the rules in the order of its list. */
public enum ClauseKind {
  ImplicitCrossJoin,
  ImplicitNaturalJoin,
  ImplicitCommaJoin,
  ImplicitInnerJoin,
  FullOuterJoin,
  CorrelatedSubQuery,
  AppendNestedQueryTableName,
  ReplaceAliasInGroupBy,
  ReplaceAliasInOrderBy,
  ReplaceAliasInHaving,
  FormulaAlias,
  CriteriaInJoin,
  Criteria,
  CriteriaWithNot,
  PredictTrue,
  TransformLikeToEquals,
  CombineCriteria,
  Distinct,
  DistinctLimitNormalizer,
  EmptyGroupBy,
  ConcatFlatten
}
