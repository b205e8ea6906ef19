// Stands in for LitePal's org.litepal.FluentQuery: a query built by LitePal.where.
package org.litepal;

import org.litepal.crud.TableMapper;

import java.util.List;

/**
 * Holds the where clause and its arguments until find runs it on a model class.
 */
public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return TableMapper.find(modelClass, null, null, conditions);
    }
}
