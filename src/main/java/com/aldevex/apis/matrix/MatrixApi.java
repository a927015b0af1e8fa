/*
 * Gives access to the agent's Matrix MLS account through a single shared instance; reset drops it
 * so the next getInstance makes a new one.
 */
package com.aldevex.apis.matrix;

import com.aldevex.apis.ApiService;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.exceptions.AldeVexException;

import java.io.IOException;
import java.util.List;

/**
 * The agent's Matrix MLS account, reached through the MLS API of ApiService (its session and
 * credentials).
 */
public class MatrixApi {

    private static MatrixApi instance;

    public static synchronized MatrixApi getInstance() {
        if (instance == null) {
            instance = new MatrixApi();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    /**
     * The ids of the listings that an auto email of the agent currently matches.
     */
    public List<String> findMatchingIds(String autoEmailId) throws IOException, AldeVexException {
        // Passes the auto email as an MraCartInfo of kind AutoEmail with only its id set (name
        // null, count 0), and returns what ApiService's getCartListingIds gives, errors included.
        return ApiService.getInstance().getCartListingIds(new MraCartInfo(autoEmailId, null, 0, MraCartInfo.CartType.AutoEmail));
    }
}
