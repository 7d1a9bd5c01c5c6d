/*
 * Carries an update request: a map from property name to new value plus the Filters that choose
 * the rows; the tests expect MybatisUtils to throw when either part gives nothing usable.
 */
package com.yn.bbc.server.common.api.dto.request;

import com.yn.bbc.server.common.api.dto.request.condition.Filters;

import java.util.Map;

/**
 * 更新请求:属性与新值的映射及过滤条件
 */
public class UpdateMapDTO {

    /**
     * 属性->新值
     */
    private Map<String, Object> propertyAndValues;

    /**
     * 过滤条件
     */
    private Filters filters;

    public Map<String, Object> getPropertyAndValues() {
        return propertyAndValues;
    }

    public void setPropertyAndValues(Map<String, Object> propertyAndValues) {
        this.propertyAndValues = propertyAndValues;
    }

    public Filters getFilters() {
        return filters;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

}
