package com.app.social;

import com.app.common.CastItem;

import java.util.List;

/**
 * OnCastListener class will help here to load next page with same param and prev record
 *
 */
public abstract class OnCastListener {

    /**
     * base requset abstract
     */
    private BaseRequests baseRequest = null;

    /**
     * Call back when social request successfully completed
     * store him in callback response. To get next and previous records
     *
     * @param entities ArrayList of cast info
     * @param errorCode error code, 0 when no error
     * @param errorMsg error message
     */
    public abstract void onComplete(List<CastItem> entities,
            int errorCode,
            String errorMsg);

    /**
     * Check next page available or not
     *
     * @return true if next page available otherwise false
     */
    public final boolean hasNext() {
        if (baseRequest != null) {
            return baseRequest.hasNext();
        }
        return false;
    }

    /**
     * Check for prev page available or not
     *
     * @return true if prev page available other wise false
     */
    public final boolean hasPrev() {
        if (baseRequest != null) {
            return baseRequest.hasPrev();
        }
        return false;
    }

    /**
     * Called when needs to get next page
     */
    public final void getNext() {
        if (baseRequest != null) {
            baseRequest.getNext();
        }
    }

    /**
     * Called when needs to get prev page
     */
    public final void getPrev() {
        if (baseRequest != null) {
            baseRequest.getPrev();
        }
    }

    /**
     * @return getting social request for private used.
     */
    public BaseRequests getBaseRequest() {
        return baseRequest;
    }

    /**
     * @param baseRequests setting social request it detect next and prev page based on this request
     */
    public void setBaseRequest(BaseRequests baseRequests) {
        this.baseRequest = baseRequests;
    }
}
