package com.synevia.prod.model;

import java.util.List;

/**
 * The trackers answer: a status ("0" when found) and the trackers.
 */
public class ColoocInfo {

    private String status;
    private List<ResultList> resultList;

    public String getStatus() {
        return status;
    }

    public List<ResultList> getResultList() {
        return resultList;
    }
}
