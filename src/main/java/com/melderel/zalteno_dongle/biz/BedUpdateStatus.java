/*
 * Plain data holder for an update job's id, status, success flag, target version and error.
 */
package com.melderel.zalteno_dongle.biz;

public class BedUpdateStatus {
    public String errorMessage;
    public String job_id;
    public int success;
    public String dest_version;
    public String job_status;
}
