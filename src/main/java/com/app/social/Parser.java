package com.app.social;

import com.app.common.CastItem;

import java.util.List;

/**
 * All social parser should implment this interface
 *
 */
public interface Parser {
    /**
     * @param data of HTTP reponse
     */
    List<CastItem> onParse(Object data);

    void onError(int errorCode);
}
