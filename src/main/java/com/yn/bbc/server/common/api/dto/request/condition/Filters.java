/*
 * Groups Filter conditions that are all joined by one connector, so AND and OR cannot be mixed in
 * one request; the connector is AND unless it is set.
 */
package com.yn.bbc.server.common.api.dto.request.condition;

import java.util.List;

/**
 * 过滤条件集合,条件之间以同一个连接符相连
 */
public class Filters {

    /**
     * 连接符
     */
    public enum Connector {
        AND, OR
    }

    /**
     * 过滤条件
     */
    private List<Filter> filterList;

    /**
     * 条件之间的连接符,默认AND
     */
    private Connector connector = Connector.AND;

    public List<Filter> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<Filter> filterList) {
        this.filterList = filterList;
    }

    public Connector getConnector() {
        return connector;
    }

    public void setConnector(Connector connector) {
        this.connector = connector;
    }

}
