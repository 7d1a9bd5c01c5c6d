/*
 * Carries a read request as data: a Filters object for the WHERE part and an ordered list of
 * OrderBy entries, which callers turn into a mapper parameter map through MybatisUtils.
 */
package com.yn.bbc.server.common.api.dto.request;

import com.yn.bbc.server.common.api.dto.request.condition.Filters;
import com.yn.bbc.server.common.api.dto.request.condition.OrderBy;

import java.util.List;

/**
 * 查询请求:过滤条件与排序
 */
public class QueryDTO {

    /**
     * 过滤条件
     */
    private Filters filters;

    /**
     * 排序
     */
    private List<OrderBy> orderByList;

    public Filters getFilters() {
        return filters;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    public List<OrderBy> getOrderByList() {
        return orderByList;
    }

    public void setOrderByList(List<OrderBy> orderByList) {
        this.orderByList = orderByList;
    }

}
