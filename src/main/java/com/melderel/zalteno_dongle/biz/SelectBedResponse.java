/*
 * Pairs a bed's device info with its bed type settings.
 */
package com.melderel.zalteno_dongle.biz;

public class SelectBedResponse {
    public BedInfo bed_info;
    public BedType bed_type;
}
