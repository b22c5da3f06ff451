/*
 * Builds a cshr.list_trips request for trips between two timestamps, with optional from, to and
 * bill status filters and a result limit. Filters default to empty strings and are sent only when
 * non-empty, while the time window and limit are always sent.
 */
package com.talvezo.asu.autostastion.objects.requests;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.util.MultiValueMap;

public class GetDepartureListRequest extends BasicRequestAuthorized{
    String fromCode="";
    String toCode="";
    String billStatus="";
    Date beginTs;
    Date endTs;
    Integer limit;

    /**
     * This constructor leaves beginTs, endTs and limit null; set them through setters before
     * calling getValueMap, which formats all three.
     */
    public GetDepartureListRequest(String id, String lhash) {
        super("cshr.list_trips", id, lhash);
    }

    public GetDepartureListRequest(String id, String lhash, Date beginTs, Date endTs, Integer limit){
        super("cshr.list_trips", id, lhash);
        this.beginTs=beginTs;
        this.endTs=endTs;
        this.limit=limit;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        // Null or empty filters are skipped, so the map has no from_code key at all rather than an
        // empty value.
        if(fromCode!=null&&!fromCode.isEmpty()) {
            result.add("from_code", fromCode);
        }
        if(toCode!=null&&!toCode.isEmpty()) {
            result.add("to_code", toCode);
        }
        // Both bounds use two-digit day and month, four-digit year and 24-hour time separated by a
        // space; a new formatter is created on each call.
        result.add("begin_ts", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(beginTs));
        result.add("end_ts",new SimpleDateFormat("dd.MM.yyyy HH:mm").format(endTs));
        if(billStatus!=null&&!billStatus.isEmpty()) {
            result.add("bill_status", billStatus);
        }
        // limit is sent as its decimal string.
        result.add("limit", limit.toString());
        return result;
    }

    public String getFromCode() {
        return fromCode;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }

    public String getToCode() {
        return toCode;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Date getEndTs() {
        return endTs;
    }

    public void setEndTs(Date endTs) {
        this.endTs = endTs;
    }

    public Date getBeginTs() {
        return beginTs;
    }

    public void setBeginTs(Date beginTs) {
        this.beginTs = beginTs;
    }
}
