/*
 * Holds a project's id, name, address and label list inside an inner, non-static WebData.
 */
package com.obterex.fun.funbase.model;

import java.util.List;

public class WebWorkDeatil {

    public WebData data;

    public class WebData {
        public long projectId;
        public String projectName;
        public String projectAddress;
        public List<String> labels;

    }
}
