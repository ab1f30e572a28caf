/*
 * Bundles a list of punches and a list of light employee records into one upload payload; the
 * constructor stores both lists as given.
 */
package com.obtavia.timeclock.model;

import java.util.ArrayList;
import java.util.List;

public class ServerEventsUploadModel {
    public List<LightEmployeeModel> employees;
    public List<PunchDataModel> punchData;

    public ServerEventsUploadModel(List<PunchDataModel> punches, List<LightEmployeeModel> employees) {
        this.employees = employees;
        this.punchData = punches;
    }

    /**
     * Same success and result fields as ServerEventsUploadResultModel, without errorMessage; being
     * non-static, it needs an enclosing instance.
     */
    public class ResultModel {
        public boolean success;
        public ArrayList<OfflinePunchResult> result;
    }
}
