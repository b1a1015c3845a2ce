/*
 * Wraps a list of ConfigParam that starts empty; the getter hands back the live list itself, and
 * the setter replaces it.
 */
package com.synevia.prod.model;

import java.util.ArrayList;
import java.util.List;

public class ConfigList  {
    private List<ConfigParam> resultList = new ArrayList<ConfigParam>();

    public List<ConfigParam> getConfigParam() {
        return resultList;
    }

    public void setResultList(List<ConfigParam> resultList) {
        this.resultList = resultList;
    }
}
