/*
 * Serializable update description; all six fields are plain public strings.
 */
package com.obterex.fun.funbase.model;

import java.io.Serializable;

public class UpdateModel implements Serializable{
    public String version;
    public String updateType;
    public String downloadLink;
    public String updateDescription;
    public String releaseTime;
    public String platform;

    @Override
    public String toString() {
        // The printed labels differ from the field names: version prints as versionName,
        // updateType as lastForce, downloadLink as updateUrl and updateDescription as updateDes.
        // platform is not printed.
        return "UpdateAppInfo{" +
                ", versionName='" + version + '\'' +
                ", lastForce='" + updateType + '\'' +
                ", updateUrl='" + downloadLink + '\'' +
                ", updateDes='" + updateDescription + '\'' +
                ", releaseTime='" + releaseTime + '\'' +
                '}';
    }
}
