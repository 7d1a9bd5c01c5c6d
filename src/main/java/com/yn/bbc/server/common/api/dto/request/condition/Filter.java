/*
 * Describes one condition as property, operator and value; each Operator holds the SQL keyword
 * text, padded with spaces, that goes between the column and the value.
 */
package com.yn.bbc.server.common.api.dto.request.condition;

/**
 * 过滤条件:属性 操作符 值
 */
public class Filter {

    /**
     * 操作符及其sql
     */
    public enum Operator {
        equal(" = "),
        notEqual(" != "),
        like(" LIKE "),
        notLike(" NOT LIKE "),
        between(" BETWEEN "),
        notBetween(" NOT BETWEEN "),
        in(" IN "),
        notIn(" NOT IN "),
        /**
         * isNull and isNotNull need no value, and the tests pass null for it.
         */
        isNull(" IS NULL "),
        isNotNull(" IS NOT NULL ");

        private final String operatorInSql;

        Operator(String operatorInSql) {
            this.operatorInSql = operatorInSql;
        }

        public String getOperatorInSql() {
            return operatorInSql;
        }
    }

    /**
     * 属性
     */
    private String property;

    /**
     * 操作符
     */
    private Operator operator;

    /**
     * 值;between、in等为集合或数组
     */
    private Object value;

    public Filter() {
    }

    /**
     * Stores the arguments without checks; for in, notIn, between and notBetween the tests pass
     * either a List or an Object array, and an in whose value is a single Integer is expected to
     * add no condition.
     */
    public Filter(String property, Operator operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
